/*
 * Stand-in for TUICallEngine (com.tencent.qcloud.tuikit.tuicallengine): Tencent's audio/video call
 * service can't be had, so no call is ever in progress. hangup ends nothing: it logs so, and
 * answers a given callback's onError.
 */
package com.tencent.qcloud.tuikit.tuicallengine;

import android.content.Context;
import android.util.Log;

public class TUICallEngine {

    private static final TUICallEngine INSTANCE = new TUICallEngine();

    private TUICallEngine() {
    }

    public static TUICallEngine createInstance(Context context) {
        return INSTANCE;
    }

    public void hangup(TUICallDefine.Callback callback) {
        String message = "hangup: no call in progress, the call service is not available";
        Log.w("TUICallEngine", message);
        if (callback != null) {
            callback.onError(-1, message);
        }
    }
}
