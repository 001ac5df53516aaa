/*
 * Shows key/value pairs held as two parallel string lists, one row per value. getCount and getItem
 * read only valueList, while getView looks up the label in keyList at the same index. keyList must
 * therefore be at least as long as valueList, or getView throws IndexOutOfBoundsException.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;

import java.util.List;

public class AdapterTeamData extends BaseAdapter {
    private final Context context;
    /**
     * The row count and getItem come from this list; index i here pairs with index i of keyList.
     */
    private final List<String> valueList;
    private final List<String> keyList;
    private final LayoutInflater inflater;

    public AdapterTeamData(Context context, List<String> valueList, List<String> keyList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.valueList = valueList;
        this.keyList = keyList;
    }

    @Override
    public int getCount() {
        return valueList.size();
    }

    @Override
    public String getItem(int position) {
        return valueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_team_data, null);
            holder = new ViewHolder();
            holder.tvValue = convertView.findViewById(R.id.tv_adapter_team_data_value);
            holder.tvKey = convertView.findViewById(R.id.tv_adapter_team_data_key);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String obj = getItem(position);
        holder.tvValue.setText(obj);
        // Parallel lookup: for position 2, this shows keyList.get(2) beside valueList.get(2).
        holder.tvKey.setText(keyList.get(position));
        return convertView;
    }

    /**
     * Caches the two text views of each inflated row.
     */
    class ViewHolder {
        TextView tvValue;
        TextView tvKey;
    }
}
