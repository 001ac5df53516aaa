/*
 * Stand-in for TUICallKit (com.tencent.qcloud.tuikit.tuicallkit): Tencent's audio/video call
 * service can't be had, so every call is refused: a given callback's onError gets the reason;
 * without a callback a Toast says the call service is not available. No call begins, so the
 * OnOperaListener is kept but never called.
 */
package com.tencent.qcloud.tuikit.tuicallkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine;

public class TUICallKit {

    /** What a call goes through; the stand-in's calls never begin, so none of it is called. */
    public interface OnOperaListener {
        void onCallBegin();

        void onCallCancelled();

        void onCallEnd();
    }

    private static TUICallKit instance;

    private final Context context;
    private OnOperaListener onOperaListener;

    private TUICallKit(Context context) {
        this.context = context;
    }

    public static synchronized TUICallKit createInstance(Context context) {
        if (instance == null) {
            instance = new TUICallKit(context.getApplicationContext());
        }
        return instance;
    }

    public void setOnOperaListener(OnOperaListener listener) {
        this.onOperaListener = listener;
    }

    public void call(String userId, TUICallDefine.MediaType mediaType) {
        call(userId, mediaType, null, null);
    }

    public void call(String userId, TUICallDefine.MediaType mediaType, TUICallDefine.CallParams params,
                     TUICallDefine.Callback callback) {
        String message = mediaType + " call to " + userId + " refused: the call service is not available";
        Log.w("TUICallKit", message);
        if (callback != null) {
            callback.onError(-1, message);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "通话服务不可用", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
