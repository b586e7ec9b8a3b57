package com.meltara.speech.api;

import com.meltara.speech.voicereadsdk.bean.req.BaseAppInfo;
import com.meltara.speech.core.ApiManager;
import com.meltara.speech.core.EventTracker;
import com.meltara.speech.network.ApiCallback;
import com.meltara.speech.network.DefaultCallback;
import com.meltara.speech.network.RequestParamsEncoder;

import java.util.HashMap;

/**
 * Each method enqueues an asynchronous request and returns at once. Only queryLog hands the result
 * to the caller.
 */
public abstract class ReportApi {
    public static void reportAppInfo(BaseAppInfo baseAppInfo) {
        ApiManager.InstanceHolder.instance.apiService.reportAppInfo(RequestParamsEncoder.encode(baseAppInfo)).enqueue(new DefaultCallback());
    }

    public static void queryLog(String str, ApiCallback apiCallback) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("logId", str);
        apiManager.apiService.queryLog(RequestParamsEncoder.encode(map)).enqueue(apiCallback);
    }

    public static void reportTag(String str, String str2) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("logId", str);
        map.put("tagId", str2);
        apiManager.apiService.reportTag(RequestParamsEncoder.encode(map)).enqueue(new DefaultCallback());
    }

    public static void reportTagStart(String str, String str2) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("logId", str);
        map.put("tagId", str2);
        apiManager.apiService.reportTagStart(RequestParamsEncoder.encode(map)).enqueue(new DefaultCallback());
    }

    public static void reportReward(String str, String str2, int i, String str3) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("logId", str);
        map.put("tagId", str2);
        // icpm goes out as a number and reward as the string given.
        map.put("icpm", Integer.valueOf(i));
        map.put("reward", str3);
        apiManager.apiService.reportReward(RequestParamsEncoder.encode(map)).enqueue(new DefaultCallback());
    }

    /**
     * The same outcome is sent twice, once as a tracking event and once as a server request.
     */
    public static void reportVoiceAuth(boolean z) {
        HashMap map = new HashMap();
        map.put("issuccess", Integer.valueOf(z ? 0 : 1));
        EventTracker.track("voice_auth_click", map);
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map2 = new HashMap();
        map2.put("status", Integer.valueOf(z ? 1 : 0));
        apiManager.apiService.reportVoiceAuth(RequestParamsEncoder.encode(map2)).enqueue(new DefaultCallback());
    }

    public static void reportTagEnd(String str, String str2) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("logId", str);
        map.put("tagId", str2);
        apiManager.apiService.reportTagEnd(RequestParamsEncoder.encode(map)).enqueue(new DefaultCallback());
    }

    public static void reportClose(String str) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("adId", str);
        // closeType is always "close".
        map.put("closeType", "close");
        apiManager.apiService.reportClose(RequestParamsEncoder.encode(map)).enqueue(new DefaultCallback());
    }
}
