package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.CouponResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the used coupons (已使用), over the coupon row layout.
 */
public class AdapterCouponUse extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<CouponResponse> list = new ArrayList<>();

    public AdapterCouponUse(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CouponResponse getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_coupon, null);
            holder = new ViewHolder();
            holder.tvTitle = view.findViewById(R.id.tv_adapter_coupon_title);
            holder.tvDesc = view.findViewById(R.id.tv_adapter_coupon_desc);
            holder.tvAmount = view.findViewById(R.id.tv_adapter_coupon_amount);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CouponResponse data = getItem(i);
        holder.tvTitle.setText(data.name);
        holder.tvDesc.setText(data.explain);
        holder.tvAmount.setText(data.price);
        return view;
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvDesc;
        TextView tvAmount;
    }
}
