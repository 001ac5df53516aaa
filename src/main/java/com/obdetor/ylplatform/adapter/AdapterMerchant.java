/*
 * Fills a list of merchants taking part in an activity, one HomeRecommendDataResponse.Merchant per
 * row, showing its first picture and its company name. A ViewHolder stored as the row's tag lets
 * recycled rows skip inflation and view lookups.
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
import com.obdetor.ylplatform.response.HomeRecommendDataResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

/**
 * 参与商家 of an official activity: the merchant's first picture and its name.
 */
public class AdapterMerchant extends BaseAdapter {
    /**
     * Held by reference, not copied. Changes made by the caller show only after
     * notifyDataSetChanged.
     */
    private List<HomeRecommendDataResponse.Merchant> list;

    private Context context;
    private LayoutInflater inflater;

    public AdapterMerchant(Context context, List<HomeRecommendDataResponse.Merchant> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HomeRecommendDataResponse.Merchant getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its two views are looked up once. A recycled row gets the
        // same holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_merchant, null);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_merchant_pic);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_merchant_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeRecommendDataResponse.Merchant data = getItem(position);
        // company_image may hold several comma-separated paths, and only the first is shown:
        // "a.jpg,b.jpg" gives "a.jpg", and a single "a.jpg" stays as is. When Utils.isEmpty
        // reports the field empty, "" is passed instead and split is never called.
        String image = Utils.isEmpty(data.company_image) ? "" : data.company_image.split(",")[0];
        Utils.showImage(context, image, R.drawable.no_pic, holder.ivPic);
        holder.tvName.setText(data.company_name);
        return convertView;
    }

    class ViewHolder {
        ImageView ivPic;
        TextView tvName;
    }
}
