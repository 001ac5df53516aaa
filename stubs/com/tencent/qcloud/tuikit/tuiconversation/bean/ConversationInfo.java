/*
 * Stand-in for TUIConversation's ConversationInfo (com.tencent.qcloud.tuikit.tuiconversation.bean):
 * one entry of the conversation list: the user or group ID, the shown name and whether it is a
 * group.
 */
package com.tencent.qcloud.tuikit.tuiconversation.bean;

public class ConversationInfo {

    private String id;
    private String title;
    private String iconPath;
    private boolean group;
    private boolean top;
    private DraftInfo draft;

    public ConversationInfo(String id, String title, boolean group) {
        this.id = id;
        this.title = title;
        this.group = group;
    }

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
