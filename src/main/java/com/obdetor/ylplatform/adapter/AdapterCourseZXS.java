/*
 * Read-only adapter that shows goods as course rows with a type icon, name, introduction and a
 * per-minute price. It has no click handling and sends no requests. Its state is the list passed
 * in, held by reference, so the caller edits that list and then refreshes the view.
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
import com.obdetor.ylplatform.response.GoodsResponse;

import java.util.List;

public class AdapterCourseZXS extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private List<GoodsResponse.Goods> list;

    public AdapterCourseZXS(Context context, List<GoodsResponse.Goods> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GoodsResponse.Goods getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the child views only for new rows; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_course, null);
            holder = new ViewHolder();
            holder.ivCover = convertView.findViewById(R.id.iv_adapter_course_cover);
            holder.ivIcon = convertView.findViewById(R.id.iv_adapter_course_icon);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_course_title);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_course_content);
            holder.tvNum = convertView.findViewById(R.id.tv_adapter_course_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GoodsResponse.Goods data = getItem(position);

        holder.ivIcon.setImageResource(getTypeIcon(data.type));
        holder.tvTitle.setText(data.name);
        holder.tvContent.setText(data.intro);
        // The price is shown as "￥" followed by the goods price and the "/分钟" per-minute suffix,
        // with no rounding or formatting.
        holder.tvNum.setText("￥" + data.price + "/分钟");

        return convertView;
    }

    /**
     * Same mapping as the teacher course adapter: 1 gives sp, 2 gives yy, anything else gives wz.
     */
    private int getTypeIcon(int type) {
        if (type == 1) {
            return R.drawable.sp;
        } else if (type == 2) {
            return R.drawable.yy;
        } else {
            return R.drawable.wz;
        }
    }

    class ViewHolder {
        ImageView ivCover, ivIcon;
        TextView tvTitle, tvContent, tvNum;
    }
}
