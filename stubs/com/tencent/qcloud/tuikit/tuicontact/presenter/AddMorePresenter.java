/*
 * Stand-in for TUIContact's AddMorePresenter (com.tencent.qcloud.tuikit.tuicontact.presenter): a
 * group's profile lives in the IM cloud, which can't be had, and nothing about the group is held
 * locally, so getGroupInfo answers onError "no network" (on the main thread).
 */
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IAddMoreActivity;

public class AddMorePresenter {

    private static final String MODULE = "TUIContact";
    private static final int ERR_NO_NETWORK = 3;

    private IAddMoreActivity addMoreActivity;

    public void setAddMoreActivity(IAddMoreActivity addMoreActivity) {
        this.addMoreActivity = addMoreActivity;
    }

    public void getGroupInfo(String groupId, IUIKitCallback<GroupInfo> callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(MODULE, ERR_NO_NETWORK, "no network"));
        }
    }
}
