/*
 * Stand-in for TUICallEngine's definitions (com.tencent.qcloud.tuikit.tuicallengine): Tencent's
 * audio/video call service can't be had. The call kinds, the parameters of a call and the
 * callback the call methods answer.
 */
package com.tencent.qcloud.tuikit.tuicallengine;

public final class TUICallDefine {

    private TUICallDefine() {
    }

    public enum MediaType {
        Audio,
        Video
    }

    /** What the callee's phone shows when the app is not running. */
    public static class OfflinePushInfo {
        public String title;
        public String desc;
    }

    public static class CallParams {
        public OfflinePushInfo offlinePushInfo;
        /** Travels with the call to the callee. */
        public String userData;
    }

    /** Answers a call method; the call service refuses, so only onError is reported. */
    public interface Callback {
        void onError(int errCode, String errMsg);
    }
}
