/*
 * Shows blocked users with avatar and name, and lets the user tick rows for a bulk action. Ticked
 * entries are kept in the public listSelect. Each checkbox click toggles its entry there and
 * checks BlackActivity.cbAll exactly when every row is selected. Checkbox visibility follows the
 * static BlackActivity.showSelect flag, which is read on each bind, so the list must be refreshed
 * after that flag changes for the rows to update.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.me.BlackActivity;
import com.obdetor.ylplatform.response.BlackResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterBlack extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final List<BlackResponse.Black> list;
    /**
     * Holds the ticked entries; membership is tested with contains and remove, so entries are
     * matched through Black's equals.
     */
    public List<BlackResponse.Black> listSelect;

    public AdapterBlack(Context context, List<BlackResponse.Black> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        listSelect = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BlackResponse.Black getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_black,null);
            holder = new ViewHolder();
            holder.cbSelect = convertView.findViewById(R.id.cb_adapter_black_select);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_black_head);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_black_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BlackResponse.Black data = this.getItem(position);
        // Name and avatar come from the nested username_info, which each entry is expected to
        // carry.
        Utils.showImage(context, data.username_info.avatar,R.drawable.default_head,holder.ivHead);
        holder.tvName.setText(getNameShow(data.username_info.username,data.username_info.nickname, data.username_info.mobile));
        holder.cbSelect.setVisibility(BlackActivity.showSelect ? View.VISIBLE : View.GONE);
        // The checked state is recomputed from listSelect on every bind, so a recycled row does
        // not keep another row's tick.
        holder.cbSelect.setChecked(listSelect.contains(data));
        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the entry: adds it if absent, removes it if present, so repeated clicks
                // never create duplicates.
                if(!listSelect.contains(data)){
                    listSelect.add(data);
                }else{
                    listSelect.remove(data);
                }
                // With 3 rows, ticking the third after the other two gives size 3 == 3 and checks
                // select-all; unticking any row clears it again.
                BlackActivity.cbAll.setChecked(listSelect.size() == list.size());
            }
        });
        return convertView;
    }

    /**
     * Returns name unless Utils.isEmpty rejects it, otherwise the phone; the nickname argument is
     * ignored.
     */
    private String getNameShow(String name,String nic,String ph){
        return !Utils.isEmpty(name) ? name : ph;
    }

    class ViewHolder {
        CheckBox cbSelect;
        RoundImageView ivHead;
        TextView tvName;
    }
}
