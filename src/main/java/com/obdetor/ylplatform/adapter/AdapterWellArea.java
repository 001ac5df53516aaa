/*
 * Lists WellAreaResponse entries, each row showing direction and class_name with a delete icon.
 * Tapping the icon removes that entry from the backing list, which is the caller's own list since
 * it is stored by reference, and redraws; no listener is told of the removal.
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
import com.obdetor.ylplatform.response.WellAreaResponse;

import java.util.List;

public class AdapterWellArea extends BaseAdapter {

    private final LayoutInflater inflater;

    /**
     * Caller's list, changed in place by each delete tap.
     */
    private final List<WellAreaResponse> list;

    private final Context context;

    public AdapterWellArea(Context context, List<WellAreaResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WellAreaResponse getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_well_area, null);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_well_area_title);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_well_area_content);
            holder.ivDel = convertView.findViewById(R.id.iv_adapter_well_area_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WellAreaResponse data = getItem(position);

        holder.tvTitle.setText(data.direction);
        holder.tvContent.setText(data.class_name);

        // The handler is reset on each bind so it removes the item now shown, not the one the
        // recycled row first held.
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(Object) drops the first element equal to data, so with entries equal by
                // equals the first match is the one removed.
                list.remove(data);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tvTitle, tvContent;
        ImageView ivDel;
    }

}
