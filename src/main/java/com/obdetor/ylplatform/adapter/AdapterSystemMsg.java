/*
 * Lists messages, one MsgListResponse per row, putting the sender's name, the message text and its
 * create time into the adapter_msg layout. A ViewHolder kept in each row's tag lets recycled rows
 * reuse the three text views.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.MsgListResponse;

import java.util.List;

/**
 * 消息: who sent it, the message and its time, on the message row layout.
 */
public class AdapterSystemMsg extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference. getCount and getItem read it directly, so changes need
     * notifyDataSetChanged.
     */
    private List<MsgListResponse> list;

    public AdapterSystemMsg(Context context, List<MsgListResponse> list) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched. The holder stored as the tag is what recycled
        // rows read back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_msg, null);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_msg_title);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_msg_content);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_msg_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MsgListResponse data = getItem(position);
        // The title view holds send_user_name, not a message title. All three fields are rewritten
        // on each bind so nothing carries over from a recycled row.
        holder.tvTitle.setText(data.send_user_name);
        holder.tvContent.setText(data.message);
        holder.tvTime.setText(data.create_time);
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle, tvContent, tvTime;
    }
}
