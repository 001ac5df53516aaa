/*
 * Stand-in for the WeChat Open SDK's factory (com.tencent.mm.opensdk.openapi): WeChat is not
 * installed on this phone. The API it makes registers nothing and delivers no request: every
 * WeChat payment stays unpaid and every WeChat share is not sent. Each refusal is logged.
 * handleIntent reads a payment answer from the Intent that started the app's result entry.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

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

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getExtras() == null) {
                    return false;
                }
                // WeChat sends nothing here, so the only answers are the payment answers that a
                // test starts the app's result entry with.
                PayResp resp = new PayResp();
                resp.fromBundle(intent.getExtras());
                handler.onResp(resp);
                return true;
            }
        };
    }
}
