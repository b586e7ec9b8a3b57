/*
 * Reads settings from a remote dictionary service: each request POSTs a JSON body naming one key
 * to the same queryone path on getIPHost() and pulls the value field out of the raw response text
 * with getValue's string scanning rather than a JSON parser. check compares the served version
 * with the built-in VERSION_CODE and shows an update dialog when the server's number is larger;
 * the scan-mode and storage-config requests follow the same pattern. isCN(Context) sets the static
 * isCN flag from the SIM country or the system locale. Every request uses OkHttp's blocking
 * execute(), so callers wait on the network.
 */
package com.lanlevia.dali.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.lanlevia.dali.ui.dialog.DialogDefault;
import com.lanlevia.dali.utils.qiniu.QiNiuConfig;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UpdateHelpr {

    /***
     * 系统的版本号在升级时需要更新哦
     */
    private static final Double VERSION_CODE = 2.02404181e7;

    private static final String IP_HOST_CN = "https://service.example";
    private static final String SERVER_APP_DOWNLOAD_DEFAULT_CN = "https://service.example/appDownload";

    /**
     * Written only by isCN(Context), which resets it to false on each call before checking; read
     * by getIPHost and getDownloadH5.
     */
    public static boolean isCN = false;

    /**
     * 获取服务器APP-版本
     */
    public static boolean check(Activity activity) {
        // Any failure comes back as 0.0, which is never greater than VERSION_CODE, so no dialog
        // appears in that case.
        Double version = getLatestVersionFromServer();
        if (VERSION_CODE < version) {
            Log.d("APP有新版本", version + "");
            new DialogDefault().showUpdateDialog(activity);
        }
        // True when the server supplied a nonzero version, whether or not the dialog was shown;
        // false after a network or parse failure or a missing value field.
        return version != 0;
    }

    public static String getIPHost() {
        return isCN ? IP_HOST_CN : IP_HOST_CN;
    }

    public static String getDownloadH5() {
        return isCN ? SERVER_APP_DOWNLOAD_DEFAULT_CN : SERVER_APP_DOWNLOAD_DEFAULT_CN;
    }

    private static Double getLatestVersionFromServer() {
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, "{\"data\":{\"key\": \"vipdoc_version_android\"}}");
        Request request = new Request.Builder()
                .url(UpdateHelpr.getIPHost() + "/buibuidoc/api/public/dictionarie/queryone")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        try {
            Response response = client.newCall(request).execute();
            String responseText = response.body().string();
            // A value that is not a number makes Double.valueOf throw, and the catch turns that
            // into 0.0, the same result as an unreachable server.
            return Double.valueOf(getValue(responseText, "value", "0"));
        } catch (Exception e) {
            System.err.println(e.getMessage());
            return 0.0;
        }
    }

    /**
     * 获取服务器
     */

    public static Integer getVinScanModelFromServer() {
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, "{\"data\":{\"key\": \"VIN_SCAN_CHOOSE\"}}");
        Request request = new Request.Builder()
                .url(UpdateHelpr.getIPHost() + "/buibuidoc/api/public/dictionarie/queryone")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        try {
            Response response = client.newCall(request).execute();
            String responseText = response.body().string();
            // A missing value field yields 0; a non-integer value such as 1.5 throws
            // NumberFormatException, caught below, which also gives 0.
            return  Integer.valueOf(getValue(responseText, "value", "0"));
        } catch (Exception e) {
            System.err.println(e.getMessage());
            return 0;
        }
    }

    /**
     * 获取服务器
     */
    public static void initOssQiniuConfig() {
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, "{\"data\":{\"key\":\"OSS_QINIU_CONFIG\"}}");
        Request request = new Request.Builder()
                .url(UpdateHelpr.getIPHost() + "/buibuidoc/api/public/dictionarie/queryone")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        try {
            Response response = client.newCall(request).execute();
            String responseText = response.body().string();
            String result = getValue(responseText, "value", "0");
            // The value is expected as three semicolon-separated parts in the order bucket,
            // access, secret, with extra parts ignored; the default 0 splits into a single part,
            // so a missing value returns without touching QiNiuConfig.
            String configArray[] = result.split(";");
            if (configArray == null || configArray.length < 3) {
                return;
            }
            try {
                QiNiuConfig.bucket = configArray[0];
                QiNiuConfig.access = configArray[1];
                QiNiuConfig.secret = configArray[2];
                // Called only after all three fields are assigned; anything it throws is printed
                // and swallowed, as are request failures in the outer catch.
                QiNiuConfig.init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Float getValueFloat(String jsonString, String condition, String defaultValue) {
        // Unlike the request methods, a non-numeric value here lets NumberFormatException reach
        // the caller.
        return Float.valueOf(getValue(jsonString, condition, defaultValue));
    }

    /**
     * Scans raw text instead of parsing JSON: it takes the first occurrence of condition anywhere,
     * even inside another key or value, and returns defaultValue when condition or a following
     * comma is absent.
     */
    static String getValue(String jsonString, String condition, String defaultValue) {
        int firstIndex = jsonString.indexOf(condition);
        if (firstIndex < 0) {
            return defaultValue;
        }
        firstIndex += condition.length();
        // Skips the closing quote, colon and opening quote of a "key":"value" pair. Example: in
        // "value":"123","x":1 the match is at 1, and 1+5+3 = 9 lands on the first digit.
        firstIndex += 3;
        int lastIndex = jsonString.indexOf(",", firstIndex);
        if (lastIndex < 0) {
            return defaultValue;
        }
        // Steps back from the comma onto the closing quote so substring leaves it out: the comma
        // at 13 gives end 12, and substring(9,12) is 123. A value that is last in its object has
        // no following comma and yields defaultValue.
        lastIndex--;
        String version = jsonString.substring(firstIndex, lastIndex);
        // Drops a quote that remains when one extra character, such as a space, sits between the
        // closing quote and the comma.
        if (version.endsWith("\"")) {
            version = version.substring(0, version.length() - 1);
        }
        return version;
    }

    public static boolean isCN(Context context) {
        // getSimCountryIso returns a lowercase ISO code, or an empty string when none is
        // available; it is uppercased before matching.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        isCN = false;
        if (!TextUtils.isEmpty(countryCode)) {
            if (countryCode.toUpperCase(Locale.US).contains("CN")) {
                Log.i("国家", "中国");
                isCN = true;
            } else {
                Log.i("国家", "国外");
            }
        } else {
            // Without a SIM country, falls back to the country of the first system locale, which
            // getCountry reports in upper case.
            LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            String country = locales.get(0).getCountry();
            if (country.contains("CN")) {
                Log.i("国家", "中国");
                isCN = true;
            } else {
                Log.i("国家", "国外");
            }
        }
        return isCN;
    }


}
