/*
 * Stand-in for TUICallKit's offline push settings (com.tencent.qcloud.tuikit.tuicallkit.config):
 * Tencent's call and push services can't be had. Builds the notice a callee would see: the app's
 * name and a call invitation.
 */
package com.tencent.qcloud.tuikit.tuicallkit.config;

import android.content.Context;

import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine;

public final class OfflinePushInfoConfig {

    private OfflinePushInfoConfig() {
    }

    public static TUICallDefine.OfflinePushInfo createOfflinePushInfo(Context context) {
        TUICallDefine.OfflinePushInfo info = new TUICallDefine.OfflinePushInfo();
        info.title = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        info.desc = "邀请你通话";
        return info;
    }
}
