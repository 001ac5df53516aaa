/*
 * Stand-in for TUIChat's TUIGroupChatFragment (com.tencent.qcloud.tuikit.tuichat.classicui.page):
 * the plain group chat page of TUIBaseChatFragment, showing the group's name (else its id) and id.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;

public class TUIGroupChatFragment extends TUIBaseChatFragment {

    private GroupChatPresenter presenter;

    public void setPresenter(GroupChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected String idLabel() {
        return "群ID: ";
    }
}
