/*
 * Feeds a list view with ranking rows, each showing a rank number, an avatar, a username and an
 * amount from a RankResponse.Rank. The list passed to the constructor is kept by reference, so
 * getCount and getItem read it as it is at call time. getView inflates a row once and caches its
 * child views in a ViewHolder stored as the row tag. It then refills every field on each call, so
 * a recycled row keeps nothing from the item it showed before.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.RankResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.List;

public class AdapterRank extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<RankResponse.Rank> list;

    public AdapterRank(Context context, List<RankResponse.Rank> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RankResponse.Rank getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot rather than the item if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_rank, null);
            holder = new ViewHolder();
            holder.tvIndex = convertView.findViewById(R.id.tv_adapter_rank_index);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_rank_head);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_rank_name);
            holder.tvAmount = convertView.findViewById(R.id.tv_adapter_rank_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RankResponse.Rank obj = getItem(position);
        // Rows are numbered from 4 rather than 1: position 0 shows 4 and position 2 shows 6.
        holder.tvIndex.setText(String.valueOf(position + 4));
        // A null info gives an empty avatar path and an empty name instead of a
        // NullPointerException, and R.drawable.default_head is handed to Utils.showImage as the
        // fallback image.
        Utils.showImage(context, obj.info != null ? obj.info.avatar : "", R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(obj.info != null ? obj.info.username : "");
        holder.tvAmount.setText(obj.price);
        return convertView;
    }

    class ViewHolder {
        TextView tvIndex;
        RoundImageView ivHead;
        TextView tvName;
        TextView tvAmount;
    }
}
