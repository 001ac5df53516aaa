/*
 * Stand-in for TUIChat's TUIChatUtils (com.tencent.qcloud.tuikit.tuichat.util): tells the chat
 * types apart (1: one-to-one, 2: group, as the Intents' "chatType" extras give them).
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

public class TUIChatUtils {

    public static boolean isC2CChat(int chatType) {
        return chatType == ChatInfo.TYPE_C2C;
    }

    public static boolean isGroupChat(int chatType) {
        return chatType == ChatInfo.TYPE_GROUP;
    }
}
