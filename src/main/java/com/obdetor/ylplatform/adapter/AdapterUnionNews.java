/*
 * Lists union news items with title, cover image and formatted publish time. getView caches child
 * views in a ViewHolder and rebinds all three on every call, so recycled rows carry nothing over.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.UnionNewsResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.List;

public class AdapterUnionNews extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference; a caller that changes it must then call notifyDataSetChanged.
     */
    private List<UnionNewsResponse.UnionNews> list;

    public AdapterUnionNews(Context context, List<UnionNewsResponse.UnionNews> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UnionNewsResponse.UnionNews getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is inflated only when there is no recycled row; otherwise the cached holder
        // is read from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_union_news, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_union_news_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_union_news_content);
            holder.ivHead = (RoundImageView) convertView.findViewById(R.id.iv_adapter_union_news_head);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UnionNewsResponse.UnionNews data = getItem(position);
        holder.tvTitle.setText(data.title);
        // created_at is a string of seconds; it is parsed to a long and multiplied by 1000 to get
        // milliseconds before formatting, so "1000" becomes 1000000. The product is long
        // arithmetic, so it does not overflow an int. A null or non-numeric value makes
        // Long.parseLong throw, and the row fails to bind.
        holder.tvContent.setText(Utils.initTime(Long.parseLong(data.created_at)*1000, "yyyy-MM-dd HH:mm:ss"));
        Utils.showImage(context, data.cover, R.drawable.no_banner, holder.ivHead);
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle, tvContent;
        RoundImageView ivHead;
    }
}
