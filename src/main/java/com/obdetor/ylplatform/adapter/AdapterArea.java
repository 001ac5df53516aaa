package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.AreaResponse;

import java.util.List;

/**
 * The areas of one level, one row each with the area's name. It shows the list passed in, which
 * the area screen refills for every level.
 */
public class AdapterArea extends BaseAdapter {

    private final LayoutInflater inflater;

    private final List<AreaResponse> list;

    public AdapterArea(Context context, List<AreaResponse> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AreaResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_area, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_adapter_area_name)).setText(getItem(position).name);
        return convertView;
    }
}
