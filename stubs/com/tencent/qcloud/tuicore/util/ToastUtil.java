/*
 * Stand-in for TUICore's ToastUtil (com.tencent.qcloud.tuicore.util): shows a short Toast on the
 * main thread with the application context kept by TUILogin; before any login there is no context,
 * so the message is only logged.
 */
package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.tencent.qcloud.tuicore.TUILogin;

public class ToastUtil {

    public static void toastShortMessage(String message) {
        Context context = TUILogin.getAppContext();
        if (context == null) {
            Log.w("ToastUtil", message);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }
}
