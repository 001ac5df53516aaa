/*
 * Renders a chat history from MsgListResponse items in a single row layout that holds both a left
 * and a right bubble. For each message it compares send_user_id with the user id stored in
 * MyPreferences. It shows the right bubble for the current user, or when the sender id is empty,
 * and the left bubble otherwise. The creation time is shown on every row whichever side is used.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.MsgListResponse;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;

import java.util.List;

/**
 * 聊天
 *
 */
public class AdapterChat extends BaseAdapter {
    /**
     * Messages are shown in list order, with position 0 at the top of the list.
     */
    private List<MsgListResponse> list;
    private Context context;
    private LayoutInflater inflater;


    public AdapterChat(Context context, List<MsgListResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MsgListResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows keep their previous side's visibility, which is why each branch below sets
     * both the left and right layouts explicitly.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The holder caches all seven views on first inflation and stores them as the tag for
        // reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_chat, null);
            holder.llLeft = (LinearLayout) convertView.findViewById(R.id.layout_adapter_chat_left);
            holder.llRight = (LinearLayout) convertView.findViewById(R.id.layout_adapter_chat_right);
            holder.ivLeftHead = (CircularImage) convertView.findViewById(R.id.ci_adapter_chat_left_head);
            holder.ivRightHead = (CircularImage) convertView.findViewById(R.id.ci_adapter_chat_right_head);
            holder.tvLeftContent = (TextView) convertView.findViewById(R.id.tv_adapter_chat_left_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_chat_time);
            holder.tvRightContent = (TextView) convertView.findViewById(R.id.tv_adapter_chat_right_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MsgListResponse data = getItem(position);

        // create_time is put into the text view as it comes, with no reformatting.
        holder.tvTime.setText(data.create_time);
        // Utils.isEmpty is checked first, so equals is reached only when that check rejected the
        // sender id. An empty sender id is grouped with the current user and drawn on the right.
        if (Utils.isEmpty(data.send_user_id) || data.send_user_id.equals(MyPreferences.getInstance(context).getUserId())) {
            // Own messages are shown in the right layout. Its avatar is loaded from
            // send_user_name_image, with default_head as the fallback image.
            holder.llLeft.setVisibility(View.GONE);
            holder.llRight.setVisibility(View.VISIBLE);
            holder.tvRightContent.setText(data.message);
            Utils.showImage(context, data.send_user_name_image, R.drawable.default_head, holder.ivRightHead);
        } else {
            // Messages from anyone else fill the left bubble, and the right layout is hidden so a
            // recycled row shows only one side.
            holder.llLeft.setVisibility(View.VISIBLE);
            holder.llRight.setVisibility(View.GONE);
            holder.tvLeftContent.setText(data.message);
            Utils.showImage(context, data.send_user_name_image, R.drawable.default_head, holder.ivLeftHead);
        }

        return convertView;
    }

    class ViewHolder {
        LinearLayout llLeft, llRight;
        CircularImage ivLeftHead, ivRightHead;
        TextView tvLeftContent, tvRightContent, tvTime;
    }

}
