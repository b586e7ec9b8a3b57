/*
 * Sends a log report for a given log id through the shared ApiManager service and discards
 * whatever comes back.
 */
package com.meltara.speech.api;

import com.meltara.speech.core.ApiManager;
import com.meltara.speech.network.EmptyCallback;
import com.meltara.speech.network.RequestParamsEncoder;
import com.meltara.speech.network.ResponseMarker;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class LogApi {
    public void reportLog(String logId, ResponseMarker responseMarker) {
        ApiManager apiManager = ApiManager.InstanceHolder.instance;
        HashMap map = new HashMap();
        map.put("logId", logId);
        // The page marker is fixed at 3 for every report sent from here.
        map.put("fromPage", 3);
        apiManager.apiService.reportLog(RequestParamsEncoder.encode(map)).enqueue(new EmptyCallback() {
            // Both callbacks are empty, so success and failure look the same to the caller.
            @Override
            public void onResponse(Call call, Response response) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }
}
