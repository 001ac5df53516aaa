/*
 * Stand-in for TUIChat's C2CChatPresenter (com.tencent.qcloud.tuikit.tuichat.presenter): with no
 * IM service no message arrives, so there is nothing to listen for.
 */
package com.tencent.qcloud.tuikit.tuichat.presenter;

public class C2CChatPresenter {

    public void initListener() {
    }
}
