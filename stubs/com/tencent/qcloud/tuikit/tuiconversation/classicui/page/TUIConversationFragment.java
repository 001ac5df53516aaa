/*
 * Stand-in for TUIConversation's TUIConversationFragment
 * (com.tencent.qcloud.tuikit.tuiconversation.classicui.page): a plain conversation list built in
 * code. With no IM service no conversation is held, so the list is empty and shows "暂无会话"; a
 * tap on an entry would go to the OnRightListener.
 */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.ArrayList;

public class TUIConversationFragment extends Fragment {

    public interface OnRightListener {
        void onRightClick(ConversationInfo conversationInfo);
    }

    private OnRightListener onRightListener;

    public void setOnRightClickListener(OnRightListener listener) {
        this.onRightListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);

        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<ConversationInfo>(context, android.R.layout.simple_list_item_1, new ArrayList<>()));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (onRightListener != null) {
                onRightListener.onRightClick((ConversationInfo) parent.getItemAtPosition(position));
            }
        });
        root.addView(list);

        TextView empty = new TextView(context);
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty);
        list.setEmptyView(empty);
        return root;
    }
}
