/*
 * Shows recommended merchants as a row of small square images, one per Merchant, using only the
 * first entry of each comma-separated company_image value. The cells reuse the adapter_apple_img
 * layout and its ImageView id. No click handling is attached here, so taps are left to whoever
 * hosts the view.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.HomeRecommendDataResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

/**
 * 推荐商家
 *
 */
public class AdapterAppleImg3 extends BaseAdapter {
    /**
     * This field is public, so callers may swap or edit the merchants and then notify the adapter.
     */
    public List<HomeRecommendDataResponse.Merchant> list;
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams layoutParams;

    public AdapterAppleImg3(Context context, List<HomeRecommendDataResponse.Merchant> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        // Six cells share the width left after dp2px(90) is subtracted. For example, a 1080 screen
        // width and a 270 margin give (1080 - 270) / 6 = 135 px, with integer division dropping
        // any remainder.
        int width = (Utils.getScreenWidth(context) - Utils.dp2px(context, 90.0F)) / 6;
        layoutParams = new LinearLayout.LayoutParams(width, width);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The ViewHolder tag lets recycled views skip findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_apple_img, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_discovery_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The single shared LayoutParams keeps every image the same square size.
        holder.ivPic.setLayoutParams(layoutParams);
        HomeRecommendDataResponse.Merchant data = getItem(position);
        // 只显示第一张图片
        Utils.showImage(context, data.company_image.split(",")[0], R.drawable.no_pic, holder.ivPic);
        // split(",")[0] takes the text before the first comma, so "a.jpg,b.jpg" shows "a.jpg". A
        // value with no comma is used whole.
        return convertView;
    }

    class ViewHolder {
        ImageView ivPic;
    }

}
