/*
 * Stand-in for TUICore's TUICallback (com.tencent.qcloud.tuicore.interfaces): the answer of a
 * TUICore call such as TUILogin.login.
 */
package com.tencent.qcloud.tuicore.interfaces;

public abstract class TUICallback {
    public abstract void onSuccess();

    public abstract void onError(int errorCode, String errorMessage);
}
