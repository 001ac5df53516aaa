/*
 * Stand-in for TUIChat's GroupInfo (com.tencent.qcloud.tuikit.tuichat.bean): the ChatInfo of a
 * group chat; TUIBaseChatActivity makes one for chatType 2.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

public class GroupInfo extends ChatInfo {
}
