/*
 * Stand-in for the Tencent IM SDK's V2TIMManager (com.tencent.imsdk.v2): the IM cloud can't be
 * had, so this is a local account with no network. Login keeps the user id locally and answers
 * success; logout clears it; the own profile is kept on the local account. Every answer comes
 * through the given callback on the main thread, as the SDK's do.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

public class V2TIMManager {

    private static final int ERR_INVALID_PARAMETERS = 1;
    private static final int ERR_NOT_LOGGED_IN = 2;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();

    private volatile String loginUser;
    private V2TIMUserFullInfo selfInfo;

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    /**
     * The account is local: there is no service to check the signature against, so any user id
     * is logged in. An empty user id is refused.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty()) {
            answerError(callback, ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        loginUser = userID;
        selfInfo = null;
        answerSuccess(callback);
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        selfInfo = null;
        answerSuccess(callback);
    }

    /** The logged-in user id, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    /** Keeps the profile on the local account; refused while nobody is logged in. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (loginUser == null) {
            answerError(callback, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        selfInfo = info;
        answerSuccess(callback);
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private static void answerSuccess(V2TIMCallback callback) {
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    private static void answerError(V2TIMCallback callback, int code, String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }
}
