/*
 * Binds each ShowTimeDataResponse to a post row showing the author's head picture, name, creation
 * time, title, pictures and the like, comment and forward counts. The picture area takes one of
 * three forms, chosen by the image count. The list is kept by reference rather than copied, so
 * later changes made by the caller show once the list is redrawn. A ViewHolder in the row tag
 * caches all nine views for recycled rows.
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
import com.obdetor.ylplatform.response.ShowTimeDataResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;
import com.obdetor.ylplatform.view.MyGridViewNoLine;

import java.util.List;

/**
 * 秀场 posts (show time list, a user's posts, search): author, time, text, pictures and counts.
 */
public class AdapterHomeItem extends BaseAdapter {
    private List<ShowTimeDataResponse> list;

    private Context context;
    private LayoutInflater inflater;

    public AdapterHomeItem(Context context, List<ShowTimeDataResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ShowTimeDataResponse getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_home_item, null);
            holder.ciHead = (CircularImage) convertView.findViewById(R.id.ci_adapter_home_item_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_home_item_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_home_item_time);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_home_item_title);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_home_item_pic);
            holder.mgvImage = (MyGridViewNoLine) convertView.findViewById(R.id.mgv_adapter_home_item_pics);
            holder.tvLike = (TextView) convertView.findViewById(R.id.tv_adapter_home_item_like);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_adapter_home_item_comment);
            holder.tvShare = (TextView) convertView.findViewById(R.id.tv_adapter_home_item_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShowTimeDataResponse data = getItem(position);

        // Passes default_head as the fallback resource to Utils.showImage for the round head view.
        Utils.showImage(context, data.user_image, R.drawable.default_head, holder.ciHead);
        holder.tvName.setText(data.user_name);
        holder.tvTime.setText(data.deal_create_time);
        holder.tvTitle.setText(data.deal_title);
        // For example, one image uses the single ImageView and three images use the grid; a null
        // or empty list falls to the last branch, which hides both.
        if (data.deal_image != null && data.deal_image.size() == 1) {
            // Each branch sets both visibilities, because a recycled row may arrive with the other
            // picture form still showing.
            holder.ivPic.setVisibility(View.VISIBLE);
            holder.mgvImage.setVisibility(View.GONE);
            Utils.showImage(context, data.deal_image.get(0).image, R.drawable.no_pic, holder.ivPic);
        } else if (data.deal_image != null && data.deal_image.size() > 1) {
            holder.ivPic.setVisibility(View.GONE);
            holder.mgvImage.setVisibility(View.VISIBLE);
            // A new AdapterAppleImg is built on each bind, over this post's own image list.
            holder.mgvImage.setAdapter(new AdapterAppleImg(context, data.deal_image, false));
            // The grid is made not clickable, not pressed and disabled, so it does not react to
            // taps as a list of its own.
            holder.mgvImage.setClickable(false);
            holder.mgvImage.setPressed(false);
            holder.mgvImage.setEnabled(false);
        } else {
            holder.ivPic.setVisibility(View.GONE);
            holder.mgvImage.setVisibility(View.GONE);
        }
        holder.tvLike.setText(data.like_num);
        holder.tvComment.setText(data.comment_num);
        holder.tvShare.setText(data.forwarding_num);
        return convertView;
    }

    /**
     * Non-static inner holder; it is created only for rows this adapter inflates, and it is read
     * back from their tags.
     */
    class ViewHolder {
        CircularImage ciHead;
        TextView tvName;
        TextView tvTime;
        TextView tvTitle;
        ImageView ivPic;
        MyGridViewNoLine mgvImage;
        TextView tvLike;
        TextView tvComment;
        TextView tvShare;
    }
}
