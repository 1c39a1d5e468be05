/*
 * Holds one lazily created OkHttpClient for the whole app. post serialises any bean with Gson and
 * sends it asynchronously. Every outcome, whether a network error, a 2xx or another status, ends
 * in exactly one call on the given LTFBACallback.
 */
package com.jaldezo.ltfbapush.net;

import com.google.gson.Gson;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a bean as JSON to the alarm-set server; the answer body or the error goes to the callback.
 */
public class OkHttpRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpRequest instance;
    /**
     * Shared by every post so connections are pooled. A server that accepts no connection, or
     * sends nothing, within 15 seconds fails the call through onFailure.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized OkHttpRequest Instance() {
        if (instance == null) {
            instance = new OkHttpRequest();
        }
        return instance;
    }

    public void post(String url, Object bean, String tag, final LTFBACallback callback) {
        String json = new Gson().toJson(bean);
        LTFBAConfigure.sendDebugInfo("post " + url + " : " + json);
        // The tag is attached to the request so it can be told apart later; the body is the Gson
        // JSON with a UTF-8 JSON content type.
        Request request = new Request.Builder().url(url).tag(tag).post(RequestBody.create(JSON, json)).build();
        // enqueue runs the call on OkHttp's dispatcher threads, so both callback methods run off
        // the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                callback.onLTFBACallbackFailed("-1", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in a string for both the log and
                // the callback; a missing body becomes "".
                String body = response.body() != null ? response.body().string() : "";
                LTFBAConfigure.sendDebugInfo("answer " + response.code() + " : " + body);
                if (response.isSuccessful()) {
                    callback.onLTFBACallbackSuccess(body);
                } else {
                    // For a 404, for example, the callback receives "404" and the error body.
                    callback.onLTFBACallbackFailed(String.valueOf(response.code()), body);
                }
            }
        });
    }
}
