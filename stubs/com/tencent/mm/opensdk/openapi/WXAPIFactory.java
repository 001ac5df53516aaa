/*
 * Stand-in for the WeChat Open SDK's factory (com.tencent.mm.opensdk.openapi): WeChat is not
 * installed on this phone. The API it makes registers nothing and delivers no request: every
 * WeChat payment stays unpaid and every WeChat share is not sent. Each refusal is logged.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXAPIFactory {

    private static final String TAG = "WXAPI";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.w(TAG, "registerApp " + id + ": WeChat is not installed");
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.w(TAG, "sendReq " + req + ": WeChat is not installed, nothing sent");
                return false;
            }
        };
    }
}
