/*
 * Static helpers that send form POST and GET requests through OkHttpUtils. Each request carries
 * Token, Source, Channel and version headers, and both the request and the answer are logged. Each
 * answer is parsed as a JSON object with code, message and an optional data field. Codes 200 and 1
 * mean success. httpPostMAP and httpGet turn data into a Gson bean of the given class or pass the
 * raw JSON value along, while httpPost hands back the whole body. Code 300 makes both POST helpers
 * call exit. Transport errors and bodies that cannot be parsed go to the JsonHttpRepFailListener.
 */
package com.obdetor.ylplatform.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.tools.Utils;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AsynHttpRequest {

    /**
     * Ends the session: it toasts the message only if it is non-empty, stops JPush, calls clear on
     * MyPreferences (which supplies the Token header) and resets Const.lastIndex. It then starts
     * MainActivity with FLAG_ACTIVITY_NEW_TASK, which Android requires when context is not an
     * Activity, and only afterwards calls App.getInstance().exit().
     */
    public static void exit(Context context, String msg){
        if (!Utils.isEmpty(msg))
            Utils.showToast(context, msg);
        JPushInterface.stopPush(context);
        MyPreferences.getInstance(context).clear();
        Const.lastIndex = 0;
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        App.getInstance().exit();
    }

    public static <T> void httpPostMAP(final Context context, final String url, final Map<String, ?> reqBean,
                                       final Class<T> classz, final JsonHttpRepSuccessListener<T> successListener,
                                       final JsonHttpRepFailListener errorListener) {
        // Headers are built on every call, so the token is read fresh each time and picks up a
        // cleared or new login.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Token", MyPreferences.getInstance(context).getToken());
        map.put("Source", "Android");
        map.put("Channel", Const.Channel);
        // A failure to read the version name is rethrown unchecked, so the exception reaches the
        // caller synchronously and no request is sent.
        try {
            map.put("Version", Utils.getVersionName(context));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Only the header names are logged, not their values.
        Utils.loge("HEADERS->" + map.keySet().toString());
        Utils.loge("REQUEST->" + url + "-----" + reqBean.toString());
        // Every value is turned into a string with String.valueOf, so Integer 1 is sent as "1".
        // Values that are null, or that Utils.isEmpty reports as empty, are sent as an empty
        // string instead.
        Set<String> set = reqBean.keySet();
        Map<String, String> map1 = new HashMap<>();
        for (String str : set) {
            String s = reqBean.get(str) == null ? null : String.valueOf(reqBean.get(str));
            if (Utils.isEmpty(s))
                s = "";
            map1.put(str, s);
        }
        OkHttpUtils.post().url(url).params(map1).headers(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                e.printStackTrace();
                if (errorListener != null) {
                    // String.valueOf turns a null exception message into "null" before getBytes,
                    // so this line never dereferences null. The toast below is shown whether or
                    // not a listener was passed.
                    errorListener.onError(false, -1, String.valueOf(e.getMessage()).trim().getBytes(), null);
                }
                Utils.showToast(context, "网络开小差啦");
            }

            @Override
            public void onResponse(String response, int id) {
                Utils.loge("RESPONSE->" + url + "-----" + response);
                try {
                    JSONObject obj = new JSONObject(response.trim());
                    Object json = obj;
                    // data is kept as a plain string for the coupon URL endpoint. For other URLs
                    // its text is tokenized again, so "{...}" becomes a JSONObject, "[...]" a
                    // JSONArray and "5" an Integer. When data is absent, json stays as the whole
                    // answer object, and Gson then maps the entire body.
                    if (obj.has("data")) {
                        if (url.contains("api/common/couponUrl")) {
                            json = obj.optString("data");
                        } else {
                            json = new JSONTokener(obj.optString("data")).nextValue();
                        }
                    }
                    int code = obj.optInt("code");
                    String message = obj.optString("message");
                    if (successListener != null) {
                        if (code == 200 || code == 1) {
                            if (json != null) {
                                if (json instanceof JSONObject) {
                                    // Only a JSONObject goes through Gson into classz; every other
                                    // shape is cast to T unchecked, so the caller's T must match
                                    // what the endpoint returns.
                                    T responseBean = new Gson().fromJson(json.toString().trim(), classz);
                                    successListener.onRequestSuccess(responseBean, message);
                                } else if (json instanceof JSONArray) {
                                    successListener.onRequestSuccess((T) (JSONArray) json, message);
                                } else if (json instanceof String) {
                                    successListener.onRequestSuccess((T) (String) json, message);
                                } else if (json instanceof Integer) {
                                    successListener.onRequestSuccess((T) (Integer) json, message);
                                } else {
                                    successListener.onRequestSuccess((T) json, message);
                                }
                            } else {
                                successListener.onRequestSuccess(null, message);
                            }
                        } else if (code == 300) {
                            exit(context, message);
                        } else {
                            // Any other code goes to onRequestFail, together with the parsed data,
                            // or with the whole object if data was absent.
                            successListener.onRequestFail(code, json, message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (errorListener != null) {
                        errorListener.onError(false, -1, response.trim().getBytes(), null);
                    }
                }
            }
        });
    }


    /**
     * The mapi helper: a form POST with the same headers as httpPostMAP. Its callers take "data"
     * out themselves, so onRequestSuccess gets the whole answer body, and a failing code reaches
     * onRequestFail with the whole body as well; code 300 logs out as in httpPostMAP. showLoading
     * (true for what the user sends, false for loads in the background) keeps a loading dialog up
     * until the answer arrives.
     */
    public static void httpPost(boolean showLoading, final Context context, final String url, final Map<String, String> reqBean,
                                final JsonHttpRepSuccessListener<String> successListener,
                                final JsonHttpRepFailListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Token", MyPreferences.getInstance(context).getToken());
        map.put("Source", "Android");
        map.put("Channel", Const.Channel);
        try {
            map.put("Version", Utils.getVersionName(context));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Utils.loge("REQUEST->" + url + "-----" + reqBean.toString());
        // The dialog is only built when showLoading is true and the context is an Activity, since
        // it needs a window to attach to.
        final LoadingDialog loading = showLoading && context instanceof Activity ? new LoadingDialog(context) : null;
        if (loading != null) {
            loading.setInterceptBack(true).setLoadingText("加载中...").show();
        }
        // Unlike httpPostMAP, the parameters are sent exactly as given, with no null-to-empty
        // conversion.
        OkHttpUtils.post().url(url).params(reqBean).headers(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                e.printStackTrace();
                // The dialog is closed first on both the error path and the answer path, so it
                // never outlives the request.
                if (loading != null) {
                    loading.close();
                }
                if (errorListener != null) {
                    errorListener.onError(false, -1, String.valueOf(e.getMessage()).getBytes(), null);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (loading != null) {
                    loading.close();
                }
                Utils.loge("RESPONSE->" + url + "-----" + response);
                try {
                    JSONObject obj = new JSONObject(response.trim());
                    int code = obj.optInt("code");
                    String message = obj.optString("message");
                    // Here code 300 is checked before the listener, so logout happens even when
                    // successListener is null.
                    if (code == 300) {
                        exit(context, message);
                    } else if (successListener != null && (code == 200 || code == 1)) {
                        // The raw body is passed untrimmed and unparsed; callers extract data
                        // themselves.
                        successListener.onRequestSuccess(response, message);
                    } else if (successListener != null) {
                        successListener.onRequestFail(code, response, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (errorListener != null) {
                        errorListener.onError(false, -1, response.trim().getBytes(), null);
                    }
                }
            }
        });
    }

    /**
     * Same header set and data unwrapping as httpPostMAP, but with no coupon URL special case.
     * There is no code 300 branch either, so a 300 answer goes to onRequestFail like any other
     * code.
     */
    public static <T> void httpGet(final Context context, String url, final Class<T> classz, final JsonHttpRepSuccessListener<T> successListener,
                                   final JsonHttpRepFailListener errorListener) {
        // The whole URL, including any query string, is logged, because GET parameters travel in
        // the URL.
        Utils.loge("REQUEST->" + url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("Token", MyPreferences.getInstance(context).getToken());
        map.put("Source", "Android");
        map.put("Channel", Const.Channel);
        try {
            map.put("version", Utils.getVersionName(context));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Utils.loge("HEADERS->" + map.keySet().toString());
        OkHttpUtils.get().url(url).headers(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                e.printStackTrace();
                if (errorListener != null) {
                    errorListener.onError(false, -1, String.valueOf(e.getMessage()).trim().getBytes(), null);
                }
                Utils.showToast(context, "网络开小差啦");
            }

            @Override
            public void onResponse(String response, int id) {
                Utils.loge("RESPONSE->" + url + "-----" + response);
                try {
                    JSONObject obj = new JSONObject(response.trim());
                    Object json = obj;
                    if (obj.has("data")) {
                        json = new JSONTokener(obj.optString("data")).nextValue();
                    }
                    int code = obj.optInt("code");
                    String message = obj.optString("message");
                    if (successListener != null) {
                        if (code == 200 || code == 1) {
                            if (json != null) {
                                if (json instanceof JSONObject) {
                                    // As in httpPostMAP, only object-shaped data is mapped by
                                    // Gson; arrays, strings and numbers are passed through with
                                    // unchecked casts.
                                    T responseBean = new Gson().fromJson(json.toString().trim(), classz);
                                    successListener.onRequestSuccess(responseBean, message);
                                } else if (json instanceof JSONArray) {
                                    successListener.onRequestSuccess((T) (JSONArray) json, message);
                                } else if (json instanceof String) {
                                    successListener.onRequestSuccess((T) (String) json, message);
                                } else if (json instanceof Integer) {
                                    successListener.onRequestSuccess((T) (Integer) json, message);
                                } else {
                                    successListener.onRequestSuccess((T) json, message);
                                }
                            } else {
                                successListener.onRequestSuccess(null, message);
                            }
                        } else {
                            successListener.onRequestFail(code, json, message);
                        }
                    }
                } catch (Exception e) {
                    // Covers both unparsable bodies and exceptions raised by the listener
                    // callbacks inside the try block.
                    e.printStackTrace();
                    if (errorListener != null) {
                        errorListener.onError(false, -1, response.trim().getBytes(), null);
                    }
                }
            }
        });
    }

}
