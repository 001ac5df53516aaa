/*
 * Lists Vip1V1Response options in the same row layout as the membership levels, showing the vip
 * text, the price and a tip with how many groups can be joined free. setItem records the selected
 * position and redraws, and getView gives that row the highlighted background; -1 means no row is
 * selected.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.Vip1V1Response;

import java.util.List;

public class AdapterVipLevelPt extends BaseAdapter {

    private final LayoutInflater inflater;

    private final List<Vip1V1Response> list;

    private final Context context;

    private int index = -1;

    public AdapterVipLevelPt(Context context, List<Vip1V1Response> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setItem(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Vip1V1Response getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_vip_level, null);
            holder = new ViewHolder();
            holder.tvDay = convertView.findViewById(R.id.tv_adapter_vip_level_day);
            holder.tvPrice = convertView.findViewById(R.id.tv_adapter_vip_level_price);
            holder.tvPayDay = convertView.findViewById(R.id.tv_adapter_vip_level_price_day);
            holder.tvTip = convertView.findViewById(R.id.tv_adapter_vip_level_tip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Vip1V1Response item = getItem(position);

        holder.tvDay.setText(item.vip);
        holder.tvPrice.setText(item.price);
        // The sum is computed before it joins the text, so groups 2 and vip_groups 1 give
        // "可免费加3个群".
        holder.tvTip.setText("可免费加" + (item.groups + item.vip_groups) + "个群");
        // The tip shows only from 3 groups up; below that it is INVISIBLE, which still keeps its
        // space in the layout.
        holder.tvTip.setVisibility(item.groups + item.vip_groups >= 3 ? View.VISIBLE: View.INVISIBLE);

        // Background is chosen on every bind so a recycled row never keeps another position's
        // highlight.
        convertView.setBackgroundResource(position == index ? R.drawable.theme_bg_line_20 : R.drawable.light_gray_20);
        return convertView;
    }

    class ViewHolder {
        TextView tvDay, tvPrice, tvPayDay, tvTip;
    }

}
