/*
 * Feeds comment records into list rows that show avatar, display name, star rating, text, class
 * name and creation time. getView reuses recycled rows through a ViewHolder kept in the view tag.
 * It rewrites every field from the record at that position on each call, so no stale values carry
 * over when a row is reused. The display name is chosen by getNameShow.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.CommentResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.List;

public class AdapterComment extends BaseAdapter {

    class ViewHolder {
        RoundImageView ivHead;
        RatingBar rating;
        TextView tvName;
        TextView tvType;
        TextView tvTime;
        TextView tvContent;
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference; the adapter reflects later changes to this list only after
     * notifyDataSetChanged.
     */
    private List<CommentResponse> list;

    public AdapterComment(Context ctx, List<CommentResponse> list) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CommentResponse getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        // Inflation and findViewById run only for new rows; reused rows skip both by reading the
        // cached holder.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_comment, null);
            holder = new ViewHolder();
            holder.ivHead = view.findViewById(R.id.iv_adapter_comment_head);
            holder.tvName = view.findViewById(R.id.tv_adapter_comment_name);
            holder.rating = view.findViewById(R.id.rating_adapter_comment);
            holder.tvContent = view.findViewById(R.id.tv_adapter_comment_content);
            holder.tvType = view.findViewById(R.id.tv_adapter_comment_type);
            holder.tvTime = view.findViewById(R.id.tv_adapter_comment_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CommentResponse data = getItem(i);

        Utils.showImage(context, data.avatar, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(getNameShow(data.username, data.nickname, data.mobile));
        // average_score goes straight to setRating, so it is shown on the bar's own star scale.
        holder.rating.setRating(data.average_score);
        holder.tvContent.setText(data.content);
        holder.tvType.setText(data.class_name);
        holder.tvTime.setText(data.create_time);

        return view;
    }

    /**
     * Returns username when Utils.isEmpty reports it non-empty, otherwise falls back to mobile,
     * e.g. a null username and mobile "m" gives "m".
     */
    private String getNameShow(String username, String nickname, String mobile) {
        if (!Utils.isEmpty(username)) {
            return username;
        }
        return mobile;
    }
}
