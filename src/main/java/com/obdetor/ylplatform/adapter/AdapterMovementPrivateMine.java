/*
 * getView inflates adapter_movement_private once per row view and keeps its child views in a
 * ViewHolder stored as the tag. Recycled rows skip the lookups but have every field rewritten.
 * Each bind sets the avatar, author, category and creation time, title, date range, address and
 * cover picture. It then decides the price text, the badge visibility and whether the merchant
 * section shows. The edit icon's listener captures the bound record and hands its deal_id to
 * showEditDialog.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.publish.EditMovementActivity;
import com.obdetor.ylplatform.response.HomeRecommendDataResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;
import com.obdetor.ylplatform.view.MyGridViewNoLine;

import java.util.List;

/**
 * Adapter for the user's own activities. It shows price and status and, for deal_type "0", a
 * merchant logo grid. The right-hand icon opens the edit screen.
 */
public class AdapterMovementPrivateMine extends BaseAdapter {
    /**
     * Held by reference, so a null list fails on the first getCount call, and outside changes
     * appear only once the adapter is told its data changed.
     */
    private List<HomeRecommendDataResponse> list;

    private Context context;
    private LayoutInflater inflater;

    public AdapterMovementPrivateMine(Context context,
                                      List<HomeRecommendDataResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HomeRecommendDataResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they do not stay with an activity when the list is reordered or
        // trimmed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // No recycled row is available here. In the other branch the reused row still shows the
        // last record until every field below is set again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_movement_private, null);
            holder.ciHead = (CircularImage) convertView
                    .findViewById(R.id.ci_adapter_movement_head);
            holder.tvCreator = (TextView) convertView
                    .findViewById(R.id.tv_adapter_movement_creator);
            holder.tvTypeTime = (TextView) convertView
                    .findViewById(R.id.tv_adapter_movement_type_time);
            holder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_adapter_movement_title);
            holder.tvDate = (TextView) convertView
                    .findViewById(R.id.tv_adapter_movement_date);
            holder.tvAddress = (TextView) convertView
                    .findViewById(R.id.tv_adapter_movement_address);
            holder.tvPrice = (TextView) convertView
                    .findViewById(R.id.tv_adapter_movement_price);
            holder.tvStatus = (TextView) convertView
                    .findViewById(R.id.tv_adapter_movement_status);
            holder.ivPic = (ImageView) convertView
                    .findViewById(R.id.iv_adapter_movement_pic);
            holder.ivAuth = (ImageView) convertView
                    .findViewById(R.id.iv_adapter_movement_authentication);
            holder.ivLevel = (ImageView) convertView
                    .findViewById(R.id.iv_adapter_movement_vip);
            holder.ivDel = (ImageView) convertView
                    .findViewById(R.id.iv_adapter_movement_del);
            holder.mgvMerchantImage = (MyGridViewNoLine) convertView
                    .findViewById(R.id.mgv_adapter_movement_merchants);
            holder.layoutMerchant = (LinearLayout) convertView
                    .findViewById(R.id.layout_adapter_movement_merchant);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the edit icon's click listener can capture this row's record.
        final HomeRecommendDataResponse data = getItem(position);

        Utils.showImage(context, data.user_image, R.drawable.default_head,
                holder.ciHead);
        holder.tvCreator.setText(data.user_name);
        holder.tvTypeTime.setText(data.deal_cate + " | " + data.deal_create_time);
        holder.tvTitle.setText(data.deal_title);
        holder.tvDate.setText(data.deal_begin_time + " ~ " + data.deal_end_time);
        holder.tvAddress.setText(data.deal_address);
        // An empty price or one that is numerically zero reads 免费. Otherwise the raw string gets a
        // ￥ prefix, so "0.00" gives 免费 and "12.5" gives ￥12.5. Double.valueOf throws
        // NumberFormatException on any non-empty price that does not parse as a number.
        if (Utils.isEmpty(data.deal_price)
                || Double.valueOf(data.deal_price) == 0) {
            holder.tvPrice.setText("免费");
        } else {
            holder.tvPrice.setText("￥" + data.deal_price);
        }
        holder.tvStatus.setText(data.deal_status);
        // The cover always loads from deal_image with no_pic as the placeholder, unlike the badges
        // below, which hide when their value is empty.
        Utils.showImage(context, data.deal_image, R.drawable.no_pic,
                holder.ivPic);
        // An empty value and the literal "0" both hide the company badge.
        if (Utils.isEmpty(data.user_company_image)
                || data.user_company_image.equals("0")) {
            holder.ivAuth.setVisibility(View.GONE);
        } else {
            holder.ivAuth.setVisibility(View.VISIBLE);
            Utils.showImage(context, data.user_company_image,
                    R.drawable.no_pic, holder.ivAuth);
        }
        if (Utils.isEmpty(data.user_type_image)) {
            holder.ivLevel.setVisibility(View.GONE);
        } else {
            holder.ivLevel.setVisibility(View.VISIBLE);
            Utils.showImage(context, data.user_type_image, R.drawable.no_pic,
                    holder.ivLevel);
        }
        // The merchant section shows only when deal_type is exactly "0" and deal_company has at
        // least one entry. A null type or list, an empty list or any other type hides it, which
        // also clears what a recycled row showed before.
        if (data.deal_type != null
                && data.deal_type.equals("0")
                && data.deal_company != null
                && data.deal_company.size() > 0
                ) {
            holder.layoutMerchant.setVisibility(View.VISIBLE);
            // A fresh AdapterAppleImg3 is built on each bind. The grid is then disabled so it does
            // not react to presses itself.
            holder.mgvMerchantImage
                    .setAdapter(new AdapterAppleImg3(context,
                            data.deal_company));
            holder.mgvMerchantImage.setClickable(false);
            holder.mgvMerchantImage.setPressed(false);
            holder.mgvMerchantImage.setEnabled(false);
        } else {
            holder.layoutMerchant.setVisibility(View.GONE);
        }

        holder.ivDel.setVisibility(View.VISIBLE);
        // Set on each bind, so a recycled row always shows the more_right icon.
        holder.ivDel.setImageResource(R.drawable.more_right);
        // The new listener replaces any left from an earlier bind, so editing always targets the
        // record bound last.
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(data.deal_id);
            }
        });

        return convertView;
    }

    /*显示对话框*/
    private void showEditDialog(String deal_id){
        // The context must be able to start an activity directly, as an Activity context can. The
        // deal id travels in the extra named "mid".
        context.startActivity(new Intent(context, EditMovementActivity.class).putExtra("mid", deal_id));
    }

    /**
     * Caches the row's child views, including the merchant layout and grid, so each lookup happens
     * only once per inflated row.
     */
    class ViewHolder {
        CircularImage ciHead;
        TextView tvCreator;
        TextView tvTypeTime;
        TextView tvTitle;
        TextView tvDate;
        TextView tvAddress;
        TextView tvPrice;
        TextView tvStatus;
        ImageView ivPic;
        ImageView ivAuth;
        ImageView ivLevel;
        ImageView ivDel;
        LinearLayout layoutMerchant;
        MyGridViewNoLine mgvMerchantImage;
    }
}
