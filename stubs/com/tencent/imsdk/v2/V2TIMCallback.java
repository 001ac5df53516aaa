/*
 * Stand-in for the Tencent IM SDK's V2TIMCallback (com.tencent.imsdk.v2): the answer of a call
 * that returns no value.
 */
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
