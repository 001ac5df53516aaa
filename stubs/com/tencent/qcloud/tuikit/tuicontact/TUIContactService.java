/*
 * Stand-in for TUIContact's TUIContactService (com.tencent.qcloud.tuikit.tuicontact): gives the
 * application context that TUILogin kept at login.
 */
package com.tencent.qcloud.tuikit.tuicontact;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUILogin;

public class TUIContactService {

    public static Context getAppContext() {
        return TUILogin.getAppContext();
    }
}
