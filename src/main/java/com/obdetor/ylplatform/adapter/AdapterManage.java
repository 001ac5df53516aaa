/*
 * Binds each ManageResponse as one section row: its type text on top, and below it a nested
 * MyListView filled by a new AdapterManageItem built from that section's rows and type. Each
 * inflated row keeps a ViewHolder in its tag, so the two findViewById lookups run only once per
 * row; recycled rows skip them.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.ManageResponse;
import com.obdetor.ylplatform.view.MyListView;

import java.util.List;

/**
 * Sections of the service management list: each section's type, and its services in an
 * AdapterManageItem list.
 */
public class AdapterManage extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference. getCount and getItem read it directly, so a caller that changes the list
     * must call notifyDataSetChanged for the rows to follow.
     */
    private final List<ManageResponse> list;

    public AdapterManage(Context context, List<ManageResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ManageResponse getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_manage, null);
            holder = new ViewHolder();
            holder.tvType = convertView.findViewById(R.id.tv_adapter_manage_title);
            holder.mlvItems = convertView.findViewById(R.id.mlv_adapter_manage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ManageResponse data = getItem(position);
        holder.tvType.setText(data.type);
        // A new inner adapter is set on every bind, recycled rows included. This way the nested
        // list always shows this section's rows, not those of the section the row held before. The
        // type is handed down along with the rows.
        holder.mlvItems.setAdapter(new AdapterManageItem(context, data.rows, data.type));
        return convertView;
    }

    static class ViewHolder {
        TextView tvType;
        MyListView mlvItems;
    }
}
