/*
 * Builds each official activity row from a HomeRecommendDataResponse. A row shows the cover image,
 * title, a begin-to-end date span, address, price, status text and, only when the activity lists
 * companies, a grid of their images through AdapterAppleImg3. The price reads 免费 when it is empty
 * or zero. The holder in each row's tag keeps all eight views, so recycled rows skip the lookups.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.HomeRecommendDataResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyGridViewNoLine;

import java.util.List;

/**
 * 官方活动 rows: the activity's picture, title, dates, place, price, status and its merchants.
 */
public class AdapterMovementOfficial extends BaseAdapter {
    /**
     * Held by reference. Items added or removed by the caller appear only after
     * notifyDataSetChanged.
     */
    private List<HomeRecommendDataResponse> list;

    private Context context;
    private LayoutInflater inflater;

    public AdapterMovementOfficial(Context context, List<HomeRecommendDataResponse> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_movement_official, null);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_movement_official_pic);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_movement_official_title);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_adapter_movement_official_date);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_adapter_movement_official_address);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_movement_official_price);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_adapter_movement_official_status);
            holder.layoutMerchant = (LinearLayout) convertView.findViewById(R.id.layout_adapter_movement_official_merchant);
            holder.mgvMerchantImage = (MyGridViewNoLine) convertView.findViewById(R.id.mgv_adapter_movement_official_merchants);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeRecommendDataResponse data = getItem(position);

        Utils.showImage(context, data.deal_image, R.drawable.no_pic, holder.ivPic);
        holder.tvTitle.setText(data.deal_title);
        // Begin and end are joined with " ~ ", so values A and B show as "A ~ B".
        holder.tvDate.setText(data.deal_begin_time + " ~ " + data.deal_end_time);
        holder.tvAddress.setText(data.deal_address);
        // The empty check runs first, so Double.valueOf is not reached for an empty price. Values
        // such as "0" or "0.00" parse to 0 and also show 免费, while "25" shows ￥25.
        if (Utils.isEmpty(data.deal_price) || Double.valueOf(data.deal_price) == 0) {
            holder.tvPrice.setText("免费");
        } else {
            holder.tvPrice.setText("￥" + data.deal_price);
        }
        holder.tvStatus.setText(data.deal_status);
        // The merchant block is shown only when deal_company is non-null and has at least one
        // entry. Otherwise it is set GONE, which also hides a grid that a recycled row kept from
        // an earlier activity.
        if (data.deal_company != null && data.deal_company.size() > 0) {
            holder.layoutMerchant.setVisibility(View.VISIBLE);
            // A new image adapter is set on every bind, so the grid always reflects this
            // activity's companies.
            holder.mgvMerchantImage.setAdapter(new AdapterAppleImg3(context, data.deal_company));
            // These three calls turn off clicking, pressed state and enabled state on the grid at
            // each bind.
            holder.mgvMerchantImage.setClickable(false);
            holder.mgvMerchantImage.setPressed(false);
            holder.mgvMerchantImage.setEnabled(false);
        } else {
            holder.layoutMerchant.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvDate;
        TextView tvAddress;
        TextView tvPrice;
        TextView tvStatus;
        LinearLayout layoutMerchant;
        MyGridViewNoLine mgvMerchantImage;
    }
}
