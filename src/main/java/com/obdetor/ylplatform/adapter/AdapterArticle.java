/*
 * Binds course entries to rows showing a cover image with a placeholder, the name as title and the
 * introductory text, reusing inflated rows through a ViewHolder kept in the view tag. The list is
 * held by reference and must be non-null, and changes to it show only after notifyDataSetChanged.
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
import com.obdetor.ylplatform.response.CourseResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class AdapterArticle extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CourseResponse.Course> list;

    public AdapterArticle(Context context, List<CourseResponse.Course> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // Rows map one to one onto the list; an empty list shows nothing.
        return list.size();
    }

    @Override
    public CourseResponse.Course getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are inflated only when no recycled view is offered; otherwise the holder saved in
        // the tag avoids repeated findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_article, null);
            holder = new ViewHolder();
            holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_adapter_article_cover);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_article_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_article_content);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        CourseResponse.Course data = getItem(position);

        // Cover, title and content are all set on every bind, so a recycled row never keeps the
        // previous course's image or text.
        Utils.showImage(context, data.cover_img,
                R.drawable.no_banner, holder.ivCover);
        holder.tvTitle.setText(data.name);

        holder.tvContent.setText(data.introductory);

        return convertView;
    }

    class ViewHolder {
        TextView tvTitle, tvContent;
        ImageView ivCover;
    }
}
