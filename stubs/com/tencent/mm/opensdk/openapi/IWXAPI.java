/*
 * Stand-in for the WeChat Open SDK's API (com.tencent.mm.opensdk.openapi): WeChat is not installed
 * on this phone. Made by WXAPIFactory.createWXAPI.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with WeChat; false, as WeChat is not installed. */
    boolean registerApp(String appId);

    /** Hands a request (payment or share) to WeChat; false, nothing is delivered. */
    boolean sendReq(BaseReq req);

    /**
     * Reads the answer that started the app's result entry and hands it to the handler; false when
     * the Intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
