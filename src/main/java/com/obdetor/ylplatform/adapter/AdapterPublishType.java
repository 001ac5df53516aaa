/*
 * Lists ThemeDataResponse themes as single text rows showing cate_name. Each row is recycled
 * through a one-field ViewHolder stored in its tag.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.ThemeDataResponse;

import java.util.List;

/**
 * 发布类型: the themes of the type popup, one cate_name a row.
 */
public class AdapterPublishType extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference. A caller that changes the themes must call notifyDataSetChanged.
     */
    private List<ThemeDataResponse> list;

    public AdapterPublishType(Context context, List<ThemeDataResponse> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ThemeDataResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its text view is found once. A recycled row reads the
        // holder back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_publish_type, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_publish_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only cate_name is read from the theme at this position, so no other field of
        // ThemeDataResponse affects the row.
        holder.tvName.setText(getItem(position).cate_name);
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
    }
}
