/*
 * Stand-in for TUIChat's TUIBaseChatActivity (com.tencent.qcloud.tuikit.tuichat.classicui.page):
 * a plain chat screen built in code. It makes the ChatInfo from the Intent's extras ("chatId",
 * "chatName", "chatType": 1 one-to-one, 2 group) and hands it to initChat, which puts the chat
 * fragment into the container. The container has the app's id "empty_view" (looked up by name:
 * the stand-in has no resources of its own). Above it, the gift, service and price buttons (words,
 * hidden until the subclass shows them). The local IM account notes the chat as entered
 * ("c2c_<id>" or "group_<id>"), so the conversation list holds it.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;

public abstract class TUIBaseChatActivity extends FragmentActivity {

    protected TextView ivGift;
    protected TextView ivService;
    protected TextView ivPrice;

    /** The id of the fragment container: the app's R.id.empty_view. */
    int chatContainerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        ivGift = addButton(buttons, "礼物");
        ivService = addButton(buttons, "服务");
        ivPrice = addButton(buttons, "加群价格");
        root.addView(buttons);

        FrameLayout container = new FrameLayout(this);
        chatContainerId = getResources().getIdentifier("empty_view", "id", getPackageName());
        container.setId(chatContainerId);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        ChatInfo info = chatInfoOf(getIntent());
        if (info.getId() != null) {
            String prefix = info.getType() == ChatInfo.TYPE_GROUP ? "group_" : "c2c_";
            V2TIMManager.getInstance().enterConversation(this, prefix + info.getId(), info.getChatName());
        }
        initChat(info);
    }

    public abstract void initChat(ChatInfo chatInfo);

    private TextView addButton(LinearLayout parent, String word) {
        TextView button = new TextView(this);
        button.setText(word);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setVisibility(View.GONE);
        parent.addView(button);
        return button;
    }

    private static ChatInfo chatInfoOf(Intent intent) {
        int type = intent.getIntExtra("chatType", 0);
        ChatInfo info = type == ChatInfo.TYPE_GROUP ? new GroupInfo() : new ChatInfo();
        info.setType(type);
        info.setId(intent.getStringExtra("chatId"));
        info.setChatName(intent.getStringExtra("chatName"));
        return info;
    }
}
