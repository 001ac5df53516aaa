/*
 * Backs a single-choice list of job-title items. Each row shows a JobItem's name, and the row
 * whose position equals the stored index gets the selected image. setItem changes the mark and
 * redraws the list. Rows reuse inflated views through a ViewHolder kept in each view's tag.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.JobItemResponse;

import java.util.List;

/**
 * 职称选择
 */
public class AdapterZCItem extends BaseAdapter {

    private final List<JobItemResponse.JobItem> list;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Position of the selected row; -1 matches no position, so no row starts marked.
     */
    private int index = -1;

    public AdapterZCItem(Context context, List<JobItemResponse.JobItem> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Stores the selected position, then notifies the adapter so every visible row rebinds and
     * only the new position shows the selected image; the value is not checked against the list
     * size, so an out-of-range index marks nothing.
     */
    public void setItem(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JobItemResponse.JobItem getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_zc_item, null);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_adapter_zc_item_name);
            holder.ivSelect = convertView.findViewById(R.id.iv_adapter_zc_item_select);
            // The holder is kept as the tag so a recycled convertView reaches its child views
            // without calling findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JobItemResponse.JobItem item = getItem(position);
        holder.tvName.setText(item.name);
        //显示选择
        holder.ivSelect.setImageResource(position == index ? R.drawable.pay_true : R.drawable.pay_false2);

        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        ImageView ivSelect;
    }

}
