/*
 * Stand-in for TUIConversation's DraftInfo (com.tencent.qcloud.tuikit.tuiconversation.bean): the
 * unsent text of a conversation and when it was written.
 */
package com.tencent.qcloud.tuikit.tuiconversation.bean;

public class DraftInfo {

    private String draftText;
    private long draftTime;

    public String getDraftText() {
        return draftText;
    }

    public long getDraftTime() {
        return draftTime;
    }
}
