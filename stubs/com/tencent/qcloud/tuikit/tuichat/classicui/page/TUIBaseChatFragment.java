/*
 * Stand-in for TUIChat's chat fragments' common page (com.tencent.qcloud.tuikit.tuichat.classicui.page):
 * a plain screen built in code that shows who the chat is with (the name, else the id, of the
 * ChatInfo in the "chatInfo" argument), the id, and "暂无消息": with no IM service there are no
 * messages. A subclass may add the title's "更多" button.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

public abstract class TUIBaseChatFragment extends Fragment {

    /** The label before the chat id, e.g. "ID: ". */
    protected abstract String idLabel();

    /** What the title's "更多" button does; null shows no button. */
    protected View.OnClickListener moreClick() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ChatInfo info = (ChatInfo) getArguments().getSerializable("chatInfo");
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView title = new TextView(context);
        title.setText(TextUtils.isEmpty(info.getChatName()) ? info.getId() : info.getChatName());
        title.setTextSize(18);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        View.OnClickListener more = moreClick();
        if (more != null) {
            TextView moreButton = new TextView(context);
            moreButton.setText("更多");
            moreButton.setOnClickListener(more);
            titleBar.addView(moreButton);
        }
        root.addView(titleBar);

        TextView id = new TextView(context);
        id.setText(idLabel() + info.getId());
        root.addView(id);

        TextView empty = new TextView(context);
        empty.setText("暂无消息");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}
