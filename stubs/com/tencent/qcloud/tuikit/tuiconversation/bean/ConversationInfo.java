/*
 * Stand-in for TUIConversation's ConversationInfo (com.tencent.qcloud.tuikit.tuiconversation.bean):
 * one entry of the conversation list.
 */
package com.tencent.qcloud.tuikit.tuiconversation.bean;

public class ConversationInfo {

    private String id;
    private String title;
    private String iconPath;
    private boolean group;
    private boolean top;
    private DraftInfo draft;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isTop() {
        return top;
    }

    public DraftInfo getDraft() {
        return draft;
    }

    @Override
    public String toString() {
        return title != null ? title : String.valueOf(id);
    }
}
