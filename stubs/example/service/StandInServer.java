package example.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app's server (https://service.example), which can't be had here: a local HTTP
 * server on this machine that answers the calls the app makes. The dictionary comes from a data file
 * (dictionary.properties beside this class); devices are stored and returned by sid; sync messages
 * are recorded. Point the app at it with the system property dali.server (AppConfigHelper).
 */
public final class StandInServer {
    public static final File DEFAULT_DICTIONARY = new File("stubs/example/service/dictionary.properties");

    private final Properties dictionary = new Properties();
    private final Map<String, JsonObject> devices = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JsonObject> syncMessages = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public StandInServer(File dictionaryFile) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(dictionaryFile), StandardCharsets.UTF_8)) {
            dictionary.load(in);
        }
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/appdoc/api/public/dictionarie/queryone", exchange -> {
            String key = data(exchange).get("key").getAsString();
            String value = dictionary.getProperty(key);
            if (value == null) {
                reply(exchange, 200, "{\"resp_code\":-1,\"resp_msg\":\"no such key\"}");
                return;
            }
            JsonObject datas = new JsonObject();
            datas.addProperty("value", value);
            datas.addProperty("key", key);
            reply(exchange, 200, "{\"resp_code\":0,\"datas\":" + datas + "}");
        });
        server.createContext("/skip/api/device/queryById", exchange -> {
            String sid = data(exchange).get("sid").getAsString();
            requests.set(requests.size() - 1, "POST /skip/api/device/queryById " + sid);
            JsonObject device = devices.get(sid);
            reply(exchange, 200, device == null ? "{\"resp_code\":-1,\"resp_msg\":\"no such device\"}"
                    : "{\"resp_code\":0,\"datas\":" + device + "}");
        });
        server.createContext("/skip/api/device/create", exchange -> {
            JsonObject device = data(exchange);
            requests.set(requests.size() - 1, "POST /skip/api/device/create " + device.get("sid").getAsString());
            devices.put(device.get("sid").getAsString(), device);
            reply(exchange, 200, "{\"resp_code\":0,\"datas\":true}");
        });
        server.createContext("/skip/api/userSyncMsg/create", exchange -> {
            syncMessages.add(data(exchange));
            reply(exchange, 200, "{\"resp_code\":0,\"datas\":true}");
        });
        server.createContext("/appDownload", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            reply(exchange, 200, "<html><body>download</body></html>");
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port, the value for dali.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Map<String, JsonObject> devices() {
        return devices;
    }

    public List<JsonObject> syncMessages() {
        return syncMessages;
    }

    /** The requests answered (method and path, with the sid for devices), in order. */
    public List<String> requests() {
        return requests;
    }

    private JsonObject data(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
        }
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
