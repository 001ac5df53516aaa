/*
 * Lists the subcategories of AdapterWell2's open row with a checkmark showing whether each is in
 * AdapterWell2.selectList. It keeps no selection of its own: setItem toggles the given item in
 * that static list and redraws, and getView reads the same list, so marks persist across rebuilt
 * adapters and across categories. selectList must have been created by an AdapterWell2 constructor
 * before either method runs.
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
import com.obdetor.ylplatform.response.HomeTypeResponse;

import java.util.List;

public class AdapterWellItem extends BaseAdapter {

    private final LayoutInflater inflater;

    /**
     * When built by AdapterWell2 this is its listItem, so it changes when that adapter loads
     * another category.
     */
    private final List<HomeTypeResponse> list;

    private final Context context;

    /**
     * Toggle: an item already in the list, as found by contains, is removed, otherwise appended;
     * two calls with the same item restore the earlier state.
     */
    public void setItem(HomeTypeResponse data) {
        if (AdapterWell2.selectList.contains(data)) {
            AdapterWell2.selectList.remove(data);
        } else {
            AdapterWell2.selectList.add(data);
        }
        notifyDataSetChanged();
    }

    public AdapterWellItem(Context context, List<HomeTypeResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HomeTypeResponse getItem(int position) {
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

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeTypeResponse item = getItem(position);

        holder.tvName.setText(item.name);
        // The icon is set on every bind so recycled rows show the current selection.
        holder.ivSelect.setImageResource(AdapterWell2.selectList.contains(item) ? R.drawable.pay_true : R.drawable.pay_false2);
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        ImageView ivSelect;
    }

}
