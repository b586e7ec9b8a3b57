/*
 * Builds a Retrofit service for a base URL with Gson conversion and an OkHttp client that applies
 * RequestInterceptor and 20-second connect, write and read timeouts; one shared factory is exposed
 * through InstanceHolder.
 */
package com.meltara.speech.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.meltara.speech.interceptor.LoggingInterceptor;
import com.meltara.speech.interceptor.RequestInterceptor;

public class RetrofitFactory {
    public Object createService(String baseUrl, Class cls) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        // the logging interceptor is configured here but never added to the client
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(LoggingInterceptor.Logger.DEFAULT);
        loggingInterceptor.level = LoggingInterceptor.Level.BODY;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.connectTimeout(20L, timeUnit).writeTimeout(20L, timeUnit).readTimeout(20L, timeUnit);
        builder.addInterceptor(new RequestInterceptor());
        retrofitBuilder.client(builder.build());
        // Every call builds a fresh client and Retrofit instance, and the proxy comes back as
        // Object, so callers cast it to cls.
        return retrofitBuilder.build().create(cls);
    }

    /**
     * The class loader creates the shared factory on first access to instance.
     */
    public abstract static class InstanceHolder {
        public static final RetrofitFactory instance = new RetrofitFactory();
    }
}
