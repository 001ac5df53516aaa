/*
 * Stand-in for the WeChat Open SDK's share request (com.tencent.mm.opensdk.modelmsg): WeChat is not
 * installed on this phone, so a share sent through IWXAPI is never delivered.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /** A chat with one friend or group. */
        public static final int WXSceneSession = 0;
        /** The user's Moments. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public String toString() {
            return "SendMessageToWX.Req{transaction=" + transaction + ", scene=" + scene + ", " + message + "}";
        }
    }
}
