/*
 * Holds the app's version and region flag and fetches runtime settings from the server's
 * dictionary endpoint. fetchRemoteVersion, getH5Url and loadQiniuConfig each POST a key to the
 * same queryone URL with a blocking OkHttp call. Each pulls the "value" field out of the reply
 * with extractJsonValue and falls back to a default on any failure. checkForUpdate compares the
 * fetched version with currentVersion, and detectChinaRegion sets the shared inChina flag from the
 * SIM or the system locale.
 */
package com.lanlevia.utils;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;

import com.lanlevia.utils.qiniu.QiniuConfig;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 配置文件及动态切换
 * 包括应用服务器地址，七牛oss文件上传的密钥
 *
 * 检测版本(应用内更新)
 */
public abstract class AppConfigHelper {

    /** 当前版本号 */
     public static final Double currentVersion = 2.02412041E7;

    /**
     * 当前是否位于中国区
     */
    public static boolean inChina = false;

    /**
     * 检测版本，如有新版本提示更新
     *
     * @param context
     */
    public static boolean checkForUpdate(Context context) {
        // This is a blocking network call, so it must run off the main thread; a failed fetch
        // yields 0.0, which never exceeds currentVersion and so shows no dialog.
        Double newVersion = fetchRemoteVersion();

        if (currentVersion < newVersion) {
            Log.d("APP有新版本", "" + newVersion);
            // 新版本提示
            DialogDefault dlg = new DialogDefault();
            dlg.showUpdateDialog(context);
        }
        // True means some version was fetched, whether or not it was newer.
        return newVersion != 0;
    }

    /**
     * 获取线上的下载路径
     * @return
     */
    public static String getDownloadUrl() {
        return getServerBaseUrl()+"/appDownload";
    }

    /**
     * 服务器地址
     * @return
     */
    public static String getServerBaseUrl() {
        // The system property dali.server points the app at another server (the stand-in of stubs/).
        return System.getProperty("dali.server", "https://service.example");
    }

    /**
     * 获取最新版本号
     * @return
     */
    public static Double fetchRemoteVersion() {
        String host = getServerBaseUrl();
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json");
        // The dictionary key selects which setting the server returns.
        String bodyStr = "{\"data\":{\"key\": \"vipdoc_version_android\"}}";
        RequestBody body = RequestBody.create(mediaType, bodyStr);
        Request request = new Request.Builder()
            .url(host+"/appdoc/api/public/dictionarie/queryone")
            .post(body)
            .addHeader("content-type", "application/json")
            .build();

        Response response;
        try {
            response = client.newCall(request).execute();
            String responseText = response.body().string();
            // A non-numeric value makes Double.valueOf throw, and the catch turns that into 0.0,
            // the same result as a missing value field.
            return Double.valueOf(extractJsonValue(responseText, "value", "0"));
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return 0.0;
    }

    /**
     * 获取H5前端的路径 dictionary.vipdoc_h5_path_android
     * @return
     */
    public static String getH5Url() {
        String host = getServerBaseUrl();
        // This default page is used when the request fails or the server returns no usable value.
        String url = "https://service.example/user/appuser";
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json");
        String bodyStr = "{\"data\":{\"key\": \"vipdoc_h5_path_android\"}}";
        RequestBody body = RequestBody.create(mediaType, bodyStr);
        Request request = new Request.Builder()
            .url(host+"/appdoc/api/public/dictionarie/queryone")
            .post(body)
            .addHeader("content-type", "application/json")
            .build();

        Response response;
        try {
            response = client.newCall(request).execute();
            String responseText = response.body().string();
            url = extractJsonValue(responseText, "value",
                "https://service.example/user/appuser");
            // Only values starting with https are kept; any other value, e.g. an http address or
            // the fallback, is replaced by the default.
            if(!url.startsWith("https")){
                url = "https://service.example/user/appuser";
            }
            return url;
        } catch (Exception e) {
            System.err.println(e.getMessage());
            e.printStackTrace();
            return "https://service.example/user/appuser";
        }
    }

    /**
     * 从返回文本中截取 key 对应的值，找不到时返回 dflt
     */
    public static String extractJsonValue(String text, String key, String dflt){
        // The first occurrence of key anywhere in the text is used, so the key must not appear
        // earlier, for example inside another field name.
        int start = text.indexOf(key);
        if(start<0){
            return dflt;
        }
        // Skips the key plus three characters: the closing quote, the colon and the opening quote.
        // In {"value":"abc","x":1}, start moves from 2 to 10, the a.
        start+=key.length()+3;
        int end = text.indexOf(",",start);
        if(end<0){
            return dflt;
        }
        // Cutting at end - 1 drops the character before the comma, which is the closing quote in
        // the example, giving "abc". A value in the last field has no following comma, so it
        // returns dflt.
        text = text.substring(start,end-1);
        // Removes one further trailing quote if one remains after the cut.
        if(text.endsWith("\"")){
            text = text.substring(0,text.length()-1);
        }
        return text;
    }

    // 获取七牛默认配置
    public static void loadQiniuConfig(){
        String host = getServerBaseUrl();
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json");
        String bodyStr = "{\"data\":{\"key\":\"OSS_QINIU_CONFIG\"}}";
        RequestBody body = RequestBody.create(mediaType, bodyStr);
        Request request = new Request.Builder()
            .url(host+"/appdoc/api/public/dictionarie/queryone")
            .post(body)
            .addHeader("content-type", "application/json")
            .build();

        Response response;
        try {
            response = client.newCall(request).execute();
            String responseText = response.body().string();
            // The value is expected as three semicolon-separated parts: access key, secret key and
            // bucket. The fallback "0" splits into one part, so the method returns early.
            String[] config = extractJsonValue(responseText, "value", "0").split(";");
            if(config==null||config.length<3)return;
            QiniuConfig.accessKey = config[0];
            QiniuConfig.secretKey = config[1];
            QiniuConfig.bucket = config[2];
            // applyConfig is called only after all three fields are set.
            QiniuConfig.applyConfig();
        } catch (Exception e) {
            Log.e("七牛配置", "读取失败", e);
        }
    }

    /**
     * 判断当前是中国大陆地区，并存储结果
     *
     * @param ctx
     */
    public static boolean detectChinaRegion(Context ctx) {
        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country code may be lowercase, hence the uppercasing below, and it may be empty
        // or null without a SIM.
        String countryCode = manager.getSimCountryIso(); //返回 uz cn us null
        // The flag is reset first so an earlier true result does not survive when this call finds
        // another region.
        inChina = false;
        if (!TextUtils.isEmpty(countryCode)) {
            //SIM卡国家代码为中国
            if (countryCode.toUpperCase(Locale.US).contains("CN")) {
                Log.i("国家", "中国");
                inChina = true;
            } else {
                //非中国大陆国家
                Log.i("国家", "国外");
            }
        }else{
            //当取不到电话运营商的国家的时候，就取手机的语言设置，(国内语言,国外语言)
            Locale local = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            // Falls back to the first system locale, so a device set to zh_CN with no SIM counts
            // as China.
            if(local.getCountry().contains("CN")){
                Log.i("国家", "中国");
                inChina = true;
            }else {
                Log.i("国家", "国外");
            }
        }
        return inChina;
    }

}
