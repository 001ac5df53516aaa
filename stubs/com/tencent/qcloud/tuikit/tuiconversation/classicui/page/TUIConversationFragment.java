/*
 * Stand-in for TUIConversation's TUIConversationFragment
 * (com.tencent.qcloud.tuikit.tuiconversation.classicui.page): a plain conversation list built in
 * code. It lists the conversations that the local IM account holds, the chats and groups entered
 * during the run, the last entered first (again each time the page shows), or "暂无会话"; a tap on an
 * entry goes to the OnRightListener.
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

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.ArrayList;

public class TUIConversationFragment extends Fragment {

    public interface OnRightListener {
        void onRightClick(ConversationInfo conversationInfo);
    }

    private OnRightListener onRightListener;
    private ArrayAdapter<ConversationInfo> adapter;

    public void setOnRightClickListener(OnRightListener listener) {
        this.onRightListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);

        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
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

    @Override
    public void onResume() {
        super.onResume();
        adapter.clear();
        for (String conversationID : V2TIMManager.getInstance().getConversationIDs(requireContext())) {
            boolean group = conversationID.startsWith("group_");
            String id = conversationID.substring(conversationID.indexOf('_') + 1);
            String name = V2TIMManager.getInstance().getConversationName(conversationID);
            adapter.add(new ConversationInfo(id, name != null ? name : id, group));
        }
    }
}
