/*
 * Stand-in for TIMCommon's IUIKitCallback (com.tencent.qcloud.tuikit.timcommon.component.interfaces):
 * the answer of a TUIKit presenter call.
 */
package com.tencent.qcloud.tuikit.timcommon.component.interfaces;

public interface IUIKitCallback<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
