/*
 * Adapts Retrofit's callback for the HttpResponse envelope into onSuccess/onError, turning HTTP
 * failures, non-200 envelope codes and transport errors into ApiError.
 */
package com.meltara.speech.network;

import com.meltara.speech.voicereadsdk.bean.HttpResponse;
import com.meltara.speech.voicereadsdk.constant.VoiceConstant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<HttpResponse<T>>, ResponseMarker {
    public abstract void onSuccess(T t);

    public void onError(ApiError apiError) {
        apiError.printStackTrace();
    }

    @Override
    public void onResponse(Call<HttpResponse<T>> call, Response<HttpResponse<T>> response) {
        // Success needs both a 2xx HTTP status and an envelope code of 200; HTTP 200 with code 401
        // still reaches onError.
        if (response.isSuccessful()) {
            HttpResponse<T> httpResponseBody = response.body();
            if (httpResponseBody.getCode() == 200) {
                onSuccess(httpResponseBody.getData());
                return;
            } else {
                onError(new ApiError(httpResponseBody.getCode(), httpResponseBody.getMsg(), ""));
                return;
            }
        }
        onError(new ApiError(response.code(), response.message(), ""));
    }

    @Override
    public void onFailure(Call<HttpResponse<T>> call, Throwable th) {
        // Transport failures use the SDK's fixed network error code and message, with the
        // exception's text as detail.
        onError(new ApiError(VoiceConstant.NET_ERROR_CODE, VoiceConstant.NET_ERROR_MSG, th.getLocalizedMessage()));
        th.printStackTrace();
    }
}
