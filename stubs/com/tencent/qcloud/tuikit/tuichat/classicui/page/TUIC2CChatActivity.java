/*
 * Stand-in for TUIChat's TUIC2CChatActivity (com.tencent.qcloud.tuikit.tuichat.classicui.page):
 * the plain one-to-one chat screen of TUIBaseChatActivity, showing a TUIC2CChatFragment for the
 * ChatInfo it was opened with.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.os.Bundle;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;

public class TUIC2CChatActivity extends TUIBaseChatActivity {

    @Override
    public void initChat(ChatInfo chatInfo) {
        TUIC2CChatFragment fragment = new TUIC2CChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("chatInfo", chatInfo);
        fragment.setArguments(bundle);
        C2CChatPresenter presenter = new C2CChatPresenter();
        presenter.initListener();
        fragment.setPresenter(presenter);
        getSupportFragmentManager().beginTransaction().replace(chatContainerId, fragment).commitAllowingStateLoss();
    }
}
