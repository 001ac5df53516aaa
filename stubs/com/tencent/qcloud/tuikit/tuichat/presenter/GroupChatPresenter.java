/*
 * Stand-in for TUIChat's GroupChatPresenter (com.tencent.qcloud.tuikit.tuichat.presenter): with no
 * IM service no group message arrives, so there is nothing to listen for.
 */
package com.tencent.qcloud.tuikit.tuichat.presenter;

public class GroupChatPresenter {

    public void initListener() {
    }
}
