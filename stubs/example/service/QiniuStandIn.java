package example.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Qiniu's upload service, which can't be had here: a local HTTP server that takes the
 * SDK's form upload (multipart token, key, file). It checks the upload token against the keys it
 * is given (access key, HMAC-SHA1 signature with the secret key, the policy's bucket and deadline),
 * stores the file and answers with its key and hash (Qiniu's etag). Point the app at it with the
 * system property dali.qiniu.upload (QiNiuConfig).
 */
public final class QiniuStandIn {
    private final String accessKey;
    private final String secretKey;
    private final String bucket;
    private final Map<String, byte[]> stored = Collections.synchronizedMap(new LinkedHashMap<>());
    private HttpServer server;

    public QiniuStandIn(String accessKey, String secretKey, String bucket) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.bucket = bucket;
    }

    public QiniuStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::upload);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** 127.0.0.1:port, the value for dali.qiniu.upload. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The files stored in the bucket, by key. */
    public Map<String, byte[]> stored() {
        return stored;
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
            StandInServer.reply(exchange, 400, "{\"error\":\"form upload expected\"}");
            return;
        }
        Map<String, byte[]> fields = multipart(readAll(exchange.getRequestBody()),
                type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : "";
        String error = checkToken(token);
        if (error != null) {
            StandInServer.reply(exchange, 401, "{\"error\":\"" + error + "\"}");
            return;
        }
        byte[] file = fields.get("file");
        if (file == null) {
            StandInServer.reply(exchange, 400, "{\"error\":\"file not specified\"}");
            return;
        }
        String hash = etag(file);
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : hash;
        // A later upload to the same key simply replaces the file; Qiniu refuses different content
        // under an existing key (614) unless the policy allows overwriting.
        stored.put(key, file);
        // Always the default key-and-hash answer; the policy's returnBody, which Qiniu uses to
        // shape the reply, is not read.
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        answer.addProperty("hash", hash);
        StandInServer.reply(exchange, 200, answer.toString());
    }

    /** null when the token is good, else why not. */
    private String checkToken(String token) {
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(accessKey)) {
            return "bad token";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sign = Base64.getUrlEncoder().encodeToString(mac.doFinal(parts[2].getBytes(StandardCharsets.UTF_8)));
            if (!sign.equals(parts[1])) {
                return "bad token";
            }
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the bucket part of the scope is checked, so any key is accepted; Qiniu limits a
            // bucket:key scope to that key.
            if (!policy.get("scope").getAsString().split(":")[0].equals(bucket)) {
                return "no such bucket";
            }
            if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
                return "expired token";
            }
            return null;
        } catch (Exception e) {
            return "bad token";
        }
    }

    /** Qiniu's etag of a file under 4 MB: 0x16 and the SHA-1 of its bytes, URL-safe Base64. */
    static String etag(byte[] data) {
        try {
            // Every file gets the single-block form here, whatever its size; Qiniu tags a file
            // over 4 MB with 0x96 and hashes the joined SHA-1s of its 4 MB blocks.
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            byte[] tagged = new byte[sha1.length + 1];
            tagged[0] = 0x16;
            System.arraycopy(sha1, 0, tagged, 1, sha1.length);
            return Base64.getUrlEncoder().encodeToString(tagged);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] value = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                fields.put(name, value);
            }
            start = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
