/*
 * Binds a list of bank entries to rows that each show the bank's logo and short name. The logo is
 * loaded through Utils.showImage, which falls back to the no_banner drawable. One row can be
 * marked as chosen: setItem stores its position and refreshes the list. getView then paints that
 * row with white text on an orange-red background and every other row with dark text on white.
 * Rows are recycled through a ViewHolder kept in the view's tag, so each bind has to set both
 * colours again.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.BankResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class AdapterBank extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final List<BankResponse.Bank> list;
    /**
     * Position of the highlighted row; -1 matches no position, so no row is highlighted until
     * setItem is called.
     */
    private int index = -1;

    public AdapterBank(Context context, List<BankResponse.Bank> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setItem(int index) {
        this.index = index;
        // Rebinds the visible rows so the old highlight is cleared and the new one is drawn in the
        // same pass.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BankResponse.Bank getItem(int position) {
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
            // Inflates only when there is no recycled row, then caches the two child views in a
            // holder so later binds skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.adapter_bank,null);
            holder = new ViewHolder();
            holder.ivImg = convertView.findViewById(R.id.iv_adapter_bank_img);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_bank_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BankResponse.Bank data = this.getItem(position);
        Utils.showImage(context,data.picSrc,R.drawable.no_banner,holder.ivImg);
        holder.tvName.setText(data.bank_short_name);
        // Both text colour and background are set on every bind, because a recycled row may still
        // carry the highlight it had at another position.
        holder.tvName.setTextColor(Color.parseColor(position == index ? "#ffffff" : "#333333"));
        convertView.setBackgroundColor(Color.parseColor(position == index ? "#FF5B3C" : "#ffffff"));
        return convertView;
    }

    class ViewHolder {
        ImageView ivImg;
        TextView tvName;
    }
}
