/*
 * Shows courses as rows with a cover image, a name, an introduction and a price prefixed with a
 * yuan sign. getView recycles rows through a ViewHolder stored in the view tag and binds every
 * field from the course at that position.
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

public class AdapterCourse extends BaseAdapter {

    class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvContent;
        TextView tvNum;
    }

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Final reference to the caller's list; contents may change, but the adapter only redraws
     * after notifyDataSetChanged.
     */
    private final List<CourseResponse.Course> list;

    public AdapterCourse(Context ctx, List<CourseResponse.Course> list) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CourseResponse.Course getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        // New rows are inflated and their children looked up once; recycled rows reuse the holder
        // from their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_course, null);
            holder = new ViewHolder();
            holder.ivCover = view.findViewById(R.id.iv_adapter_course_cover);
            holder.tvTitle = view.findViewById(R.id.tv_adapter_course_title);
            holder.tvContent = view.findViewById(R.id.tv_adapter_course_content);
            holder.tvNum = view.findViewById(R.id.tv_adapter_course_num);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CourseResponse.Course data = getItem(i);

        Utils.showImage(context, data.cover_img, R.drawable.no_banner, holder.ivCover);
        holder.tvTitle.setText(data.name);
        holder.tvContent.setText(data.introductory);
        // The price is concatenated as-is, e.g. price 99 shows "￥99".
        holder.tvNum.setText("￥" + data.price);

        return view;
    }
}
