/*
 * Lists point records, one ScoreResponse per row, in the shared adapter_recharge layout. info,
 * create_time and point fill the title, time and amount views, and a ViewHolder in each row's tag
 * lets recycled rows skip the lookups.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.ScoreResponse;

import java.util.List;

/**
 * 积分记录. It reuses the recharge row layout: what for, when, and the amount.
 */
public class AdapterScore extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference. getCount and getItem read it live, so the caller must notify after
     * changing it.
     */
    private List<ScoreResponse> list;

    public AdapterScore(Context context, List<ScoreResponse> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ScoreResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only fresh rows are inflated and searched. The tag set here is what the else branch
        // reads back for recycled rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_recharge, null);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_recharge_title);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_recharge_time);
            holder.tvAmount = convertView.findViewById(R.id.tv_adapter_recharge_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ScoreResponse data = getItem(position);
        holder.tvTitle.setText(data.info);
        holder.tvTime.setText(data.create_time);
        // The amount view shows the record's point value rather than money, the one binding that
        // differs from the wallet list.
        holder.tvAmount.setText(data.point);
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle, tvTime, tvAmount;
    }
}
