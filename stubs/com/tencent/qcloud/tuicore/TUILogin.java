/*
 * Stand-in for TUICore's TUILogin (com.tencent.qcloud.tuicore): logs the user in to the local IM
 * account of the V2TIMManager stand-in (no IM service can be had, so the SDKAppID and the user
 * signature are not checked anywhere) and answers through the callback on the main thread. It
 * keeps the application context for the TUIKit stand-ins' toasts and pages.
 */
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

public class TUILogin {

    private static Context appContext;

    public static void login(Context context, int sdkAppId, String userId, String userSig, TUICallback callback) {
        appContext = context.getApplicationContext();
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    public static boolean isUserLogined() {
        return V2TIMManager.getInstance().getLoginUser() != null;
    }

    /** The application context given at login, or null before any login. */
    public static Context getAppContext() {
        return appContext;
    }
}
