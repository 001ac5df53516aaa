/*
 * Fetches the update check for the update library. asyncGet builds a GET request and enqueues it
 * on one OkHttp client shared by all instances. It then reports to the library's Callback either
 * the body text or an error string, from OkHttp's worker thread rather than the main thread.
 */
package com.obdetor.ylplatform.tools;

import com.vector.update_app.HttpManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The update library's HTTP client: a GET of the update URL over OkHttp, its body handed to the
 * library's callback.
 */
public class UpdateAppHttpUtil implements HttpManager {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public void asyncGet(String url, final HttpManager.Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only the exception's message is passed on, and that message may be null.
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    callback.onResponse(body);
                } else {
                    // A non-2xx answer, e.g. a 404, reaches the library as the text "HTTP 404",
                    // and its body is dropped.
                    callback.onError("HTTP " + response.code());
                }
            }
        });
    }
}
