/*
 * Static helpers that each build a small parameter map or take a bean, encode it with
 * RequestParamsEncoder and enqueue the matching call on the shared ApiManager service. Apart from
 * queryLog, which hands the result to the caller's callback, every call is fire-and-forget with a
 * DefaultCallback.
 */
package com.meltara.speech.api;

import com.meltara.speech.voicereadsdk.bean.req.BaseAppInfo;
import com.meltara.speech.core.ApiManager;
import com.meltara.speech.core.EventTracker;
import com.meltara.speech.network.ApiCallback;
import com.meltara.speech.network.DefaultCallback;
import com.meltara.speech.network.RequestParamsEncoder;

import java.util.HashMap;

public abstract class ReportApi {
    /**
     * The bean is encoded directly instead of being copied into a map.
     */
    public static void reportAppInfo(BaseAppInfo baseAppInfo) {
        ApiManager.InstanceHolder.instance.apiService.reportAppInfo(RequestParamsEncoder.encode(baseAppInfo)).enqueue(new DefaultCallback());
    }

    public static void queryLog(String logId, ApiCallback apiCallback) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("logId", logId);
        apiManager.apiService.queryLog(RequestParamsEncoder.encode(map)).enqueue(apiCallback);
    }

    public static void reportTag(String logId, String tagId) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("logId", logId);
        map.put("tagId", tagId);
        apiManager.apiService.reportTag(RequestParamsEncoder.encode(map)).enqueue(new DefaultCallback());
    }

    /**
     * reportTagStart, reportTag and reportTagEnd send the same logId and tagId pair and differ
     * only in the service endpoint they call.
     */
    public static void reportTagStart(String logId, String tagId) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("logId", logId);
        map.put("tagId", tagId);
        apiManager.apiService.reportTagStart(RequestParamsEncoder.encode(map)).enqueue(new DefaultCallback());
    }

    /**
     * icpm is put into the map as an int and reward as a string, so the encoder receives mixed
     * value types.
     */
    public static void reportReward(String logId, String tagId, int icpm, String reward) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("logId", logId);
        map.put("tagId", tagId);
        map.put("icpm", icpm);
        map.put("reward", reward);
        apiManager.apiService.reportReward(RequestParamsEncoder.encode(map)).enqueue(new DefaultCallback());
    }

    /**
     * Records the voice authorization outcome twice: once as a local voice_auth_click event
     * through EventTracker and once as a server report.
     */
    public static void reportVoiceAuth(boolean success) {
        HashMap map = new HashMap();
        map.put("issuccess", success ? 0 : 1);
        EventTracker.track("voice_auth_click", map);
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map2 = new HashMap();
        map2.put("status", success ? 1 : 0);
        apiManager.apiService.reportVoiceAuth(RequestParamsEncoder.encode(map2)).enqueue(new DefaultCallback());
    }

    public static void reportTagEnd(String logId, String tagId) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("logId", logId);
        map.put("tagId", tagId);
        apiManager.apiService.reportTagEnd(RequestParamsEncoder.encode(map)).enqueue(new DefaultCallback());
    }

    /**
     * closeType is always the literal "close"; only the ad id varies.
     */
    public static void reportClose(String adId) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("adId", adId);
        map.put("closeType", "close");
        apiManager.apiService.reportClose(RequestParamsEncoder.encode(map)).enqueue(new DefaultCallback());
    }
}
