/*
 * Lists contact entries as key/value rows: each ContactUsResponse puts its title in one text view
 * and its val in another. The rows are recycled through a ViewHolder, so each bind only sets the
 * two texts.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.ContactUsResponse;

import java.util.List;

/**
 * 联系我们
 *
 */
public class AdapterContactUs extends BaseAdapter {
    /**
     * The context is stored, but in this class only the constructor uses it, to obtain the
     * inflater.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<ContactUsResponse> list;

    public AdapterContactUs(Context context, List<ContactUsResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ContactUsResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder tag avoids repeated findViewById calls when the list hands back a recycled
        // row.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_contact_us, null);

            holder.tvKey = (TextView) convertView.findViewById(R.id.tv_adapter_contact_us_key);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tv_adapter_contact_us_value);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactUsResponse data = getItem(position);
        // Both texts are set on every bind, so a recycled row never keeps the previous entry's
        // title or value.
        holder.tvKey.setText(data.title);
        holder.tvValue.setText(data.val);
        return convertView;
    }

    class ViewHolder {
        TextView tvKey, tvValue;
    }

}
