/*
 * Lists a teacher's skill entries, one TeacherDetailsResponse.Skilled per row. Each row puts
 * direction in the title view and class_name in the content view, and a static ViewHolder stored
 * in the row's tag saves the two lookups on recycled rows.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.TeacherDetailsResponse;

import java.util.List;

/**
 * A teacher's fields of skill (擅长领域): the direction and the first-level label of each.
 */
public class AdapterWell extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Held by reference. getCount and getItem read it live, so list changes need
     * notifyDataSetChanged.
     */
    private final List<TeacherDetailsResponse.Skilled> list;

    public AdapterWell(Context context, List<TeacherDetailsResponse.Skilled> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TeacherDetailsResponse.Skilled getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the lookups happen only for a new row. The tag set here is read back in
        // the else branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_well, null);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_well_title);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_well_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TeacherDetailsResponse.Skilled data = getItem(position);
        // The title shows the skill's direction and the content shows its class_name. Both are
        // rewritten on each bind, so a recycled row carries over no earlier skill.
        holder.tvTitle.setText(data.direction);
        holder.tvContent.setText(data.class_name);
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvContent;
    }
}
