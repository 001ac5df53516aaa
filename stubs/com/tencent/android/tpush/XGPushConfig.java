/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush): its settings. The token is a local
 * one, made when the device registers; nothing is sent.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    /** The token of this device, or "" before it registered. */
    public static String getToken(Context context) {
        return context.getApplicationContext().getSharedPreferences("xg_standin", Context.MODE_PRIVATE)
                .getString("token", "");
    }
}
