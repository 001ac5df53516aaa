/*
 * Stand-in for the OkHttpUtils library (com.zhy.http.okhttp): the callback of a request whose
 * body is read as text.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {
    public abstract void onError(Call call, Response response, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
