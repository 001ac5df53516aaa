/*
 * Stand-in for the Tencent IM SDK's V2TIMManager (com.tencent.imsdk.v2): the IM cloud can't be
 * had, so this is a local account with no network. Login keeps the user id locally and answers
 * success; logout clears it; the own profile is kept on the local account. The account also
 * keeps the conversations of the run (of the application that asks): the chats and groups the
 * user entered ("c2c_<user id>", "group_<group id>", with the name they were shown under), which
 * the conversation list shows and the group queries take their names from. Every answer comes
 * through the given callback on the main thread, as the SDK's do.
 */
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMManager {

    private static final int ERR_INVALID_PARAMETERS = 1;
    private static final int ERR_NOT_LOGGED_IN = 2;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();

    private volatile String loginUser;
    private V2TIMUserFullInfo selfInfo;
    /** Conversation id -> shown name, the last entered last; they belong to the application run. */
    private final Map<String, String> conversations = new LinkedHashMap<>();
    private Context run;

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
        conversations.clear();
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

    /** Notes that the user entered this conversation ("c2c_<id>" or "group_<id>") under this name. */
    public void enterConversation(Context context, String conversationID, String name) {
        conversationsOf(context).remove(conversationID);
        conversations.put(conversationID, name);
    }

    /** The entered conversations' ids, the last entered first. */
    public List<String> getConversationIDs(Context context) {
        List<String> ids = new ArrayList<>(conversationsOf(context).keySet());
        Collections.reverse(ids);
        return ids;
    }

    /** The name a conversation was entered under, or null. */
    public String getConversationName(String conversationID) {
        return conversations.get(conversationID);
    }

    /** The conversations of this application's run: a new run starts with none. */
    private Map<String, String> conversationsOf(Context context) {
        if (run != context.getApplicationContext()) {
            run = context.getApplicationContext();
            conversations.clear();
        }
        return conversations;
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
