/*
 * Stand-in for TUIContact's AddMorePresenter (com.tencent.qcloud.tuikit.tuicontact.presenter): a
 * group's profile lives in the IM cloud, which can't be had, so getGroupInfo answers with what the
 * local account has of the group, its ID, as a GroupInfo (on the main thread).
 */
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IAddMoreActivity;

public class AddMorePresenter {

    private IAddMoreActivity addMoreActivity;

    public void setAddMoreActivity(IAddMoreActivity addMoreActivity) {
        this.addMoreActivity = addMoreActivity;
    }

    public void getGroupInfo(String groupId, IUIKitCallback<GroupInfo> callback) {
        GroupInfo info = new GroupInfo();
        info.setId(groupId);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(info));
        }
    }
}
