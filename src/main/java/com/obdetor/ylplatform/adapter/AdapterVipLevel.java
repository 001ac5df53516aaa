/*
 * Shows membership levels as rows of duration in days and price, with one row highlighted as
 * selected. setItem stores the selected position and redraws the list; the starting value -1
 * matches no position, so nothing is highlighted until setItem is called. The price is struck
 * through when the level's pay_price differs from its price.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.LoveVipLevelResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class AdapterVipLevel extends BaseAdapter {

    private final LayoutInflater inflater;

    private final List<LoveVipLevelResponse> list;

    private final Context context;

    /**
     * Selected position, or -1 for none; getView compares it with each position to choose the
     * background.
     */
    private int index = -1;

    public AdapterVipLevel(Context context, List<LoveVipLevelResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setItem(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LoveVipLevelResponse getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_vip_level, null);
            holder = new ViewHolder();
            holder.tvDay = convertView.findViewById(R.id.tv_adapter_vip_level_day);
            holder.tvPrice = convertView.findViewById(R.id.tv_adapter_vip_level_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LoveVipLevelResponse item = getItem(position);

        // A day_time of 30 gives "30天"; the price is shown after "￥".
        holder.tvDay.setText(item.day_time + "天");
        holder.tvPrice.setText("￥" + item.price);

        // Strike-through applies only when both prices are non-empty and differ, e.g. price "98"
        // with pay_price "68"; equal or missing values clear it.
        if (!Utils.isEmpty(item.pay_price) && !Utils.isEmpty(item.price) && !item.pay_price.equals(item.price)) {
            holder.tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //添加中间横线
        } else {
            // Flags are reset here because the Paint stays with a recycled row; without this a
            // struck price would carry over to a later item.
            holder.tvPrice.getPaint().setFlags(0);
        }

        // Background is chosen on every bind so a recycled view never keeps the selected look of
        // another position.
        convertView.setBackgroundResource(position == index ? R.drawable.theme_bg_line_20 : R.drawable.light_gray_20);
        return convertView;
    }

    class ViewHolder {
        TextView tvDay, tvPrice, tvPayPrice;
    }

}
