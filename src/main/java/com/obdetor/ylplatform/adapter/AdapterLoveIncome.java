/*
 * Shows love income records as simple text rows, reusing the recharge row layout. Each row shows a
 * title from type_str, the creation time and the amount. Rows are inflated once and their text
 * views are kept in a ViewHolder tag, and each bind copies the fields of the item at that position
 * as given.
 */
package com.obdetor.ylplatform.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.LoveIncomeResponse;

import java.util.List;

public class AdapterLoveIncome extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private final List<LoveIncomeResponse.LoveIncome> list;

    public AdapterLoveIncome(Context context, List<LoveIncomeResponse.LoveIncome> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LoveIncomeResponse.LoveIncome getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable if the list changes.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflation and view lookup happen only when no recycled row is passed in; otherwise the
        // cached holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_recharge, null);
            vh = new ViewHolder();
            vh.tvTitle = convertView.findViewById(R.id.tv_adapter_recharge_title);
            vh.tvTime = convertView.findViewById(R.id.tv_adapter_recharge_time);
            vh.tvAmount = convertView.findViewById(R.id.tv_adapter_recharge_amount);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        LoveIncomeResponse.LoveIncome data = getItem(position);
        vh.tvTitle.setText(data.type_str);
        vh.tvTime.setText(data.create_time);
        // The amount always gets a leading plus sign, so money "12.50" shows as +12.50.
        vh.tvAmount.setText("+" + data.money);

        return convertView;
    }

    /**
     * Holds the three text views of one row and is stored as that row's tag.
     */
    class ViewHolder {
        TextView tvTitle, tvTime, tvAmount;
    }
}
