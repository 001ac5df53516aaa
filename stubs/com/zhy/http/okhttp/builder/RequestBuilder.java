/*
 * Stand-in for the OkHttpUtils library (com.zhy.http.okhttp): a GET or form POST request, built
 * and sent with okhttp3.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Collects a URL, headers and form params through chained calls, then execute sends them with the
 * shared okhttp3 client and hands the outcome to the main thread. Params are sent only with a
 * POST. A GET built here drops them, unlike OkHttpUtils, whose GET builder appends them to the URL
 * as a query string.
 */
public class RequestBuilder {
    private final boolean post;
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public RequestBuilder(boolean post) {
        this.post = post;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public RequestBuilder headers(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public RequestBuilder build() {
        return this;
    }

    /** Sends the request; the callback hears the body or the failure on the main thread. */
    public void execute(final StringCallback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            builder.post(form.build());
        }
        OkHttpUtils.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IOException error = e.getMessage() == null ? new IOException(e.toString(), e) : e;
                OkHttpUtils.runOnMain(() -> callback.onError(call, null, error, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        IOException e = new IOException("request failed, response code " + response.code());
                        OkHttpUtils.runOnMain(() -> callback.onError(call, response, e, 0));
                        return;
                    }
                    String body = response.body().string();
                    OkHttpUtils.runOnMain(() -> callback.onResponse(body, 0));
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
