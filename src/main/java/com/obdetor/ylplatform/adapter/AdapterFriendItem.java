package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obdetor.ylplatform.friend.ChatActivity;
import com.obdetor.ylplatform.response.UserResponse;

import java.util.List;

/**
 * 好友列表: head and name of each friend, as the new users' rows; a tap opens the chat with him.
 */
public class AdapterFriendItem extends AdapterNewItem {
    private final Context context;

    public AdapterFriendItem(Context context, List<UserResponse> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final UserResponse data = getItem(position);
        view.setOnClickListener(v -> context.startActivity(new Intent(context, ChatActivity.class)
                .putExtra("rid", data.user_id).putExtra("rName", data.user_name)));
        return view;
    }
}
