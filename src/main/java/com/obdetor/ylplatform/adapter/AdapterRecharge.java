/*
 * Shows recharge records in a list, with one row per record holding its memo, its creation time
 * and a signed amount. Rows are inflated once and their views are cached in a ViewHolder stored as
 * the row tag. Every field is rewritten on each getView call, so reused rows carry nothing over
 * from earlier items.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.RechargeRecordResponse;

import java.util.List;

public class AdapterRecharge extends BaseAdapter {
    private Context context;
    private final List<RechargeRecordResponse.RechargeRecord> list;
    private LayoutInflater inflater;

    public AdapterRecharge(Context context, List<RechargeRecordResponse.RechargeRecord> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RechargeRecordResponse.RechargeRecord getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not stay with a record if the list changes
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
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
        RechargeRecordResponse.RechargeRecord obj = getItem(position);
        holder.tvTitle.setText(obj.memo);
        holder.tvTime.setText(obj.create_time);
        // Only type 1 gets a plus sign; every other type, including 0 or an unknown code, gets a
        // minus, so type 2 with money 50 shows -50.
        holder.tvAmount.setText((obj.type == 1 ? "+" : "-") + obj.money);
        return convertView;
    }

    /**
     * Holds the row's text views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvAmount;
    }
}
