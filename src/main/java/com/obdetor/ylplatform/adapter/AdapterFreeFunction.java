/*
 * Fills a grid of function shortcuts from ThemeDataResponse items, each with its cate_name as the
 * title and an icon. An item whose cate_name is exactly "更多" gets the bundled R.drawable.more
 * icon. Every other item loads cate_image2 from Utils.showImage, with no_pic as the fallback. No
 * click handling is attached here.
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
import com.obdetor.ylplatform.response.ThemeDataResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

/**
 * 自由功能
 *
 */
public class AdapterFreeFunction extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ThemeDataResponse> list;


    public AdapterFreeFunction(Context context, List<ThemeDataResponse> list) {
        this.context = context;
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
        // The holder stored as the tag lets a recycled cell skip findViewById for its icon and
        // title.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_free_function_item, null);

            holder.ivType = (ImageView) convertView.findViewById(R.id.iv_adapter_free_function_item_pic);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_free_function_item_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ThemeDataResponse data = getItem(position);

        // The title is set on every bind before the icon choice below, so recycled cells always
        // show the current name.
        holder.tvTitle.setText(data.cate_name);
        // The comparison is an exact string match, so any name that differs even by spacing falls
        // through to loading cate_image2. Both branches set the icon, so a recycled cell never
        // keeps the previous item's picture.
        if (data.cate_name.equals("更多")) {
            holder.ivType.setImageResource(R.drawable.more);
        } else {
            Utils.showImage(context, data.cate_image2, R.drawable.no_pic, holder.ivType);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivType;
        TextView tvTitle;
    }
}
