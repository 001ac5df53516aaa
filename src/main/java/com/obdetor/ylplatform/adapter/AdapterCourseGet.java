/*
 * Lists courses with a cover, a media-type icon, a name, an introduction, a section count, a price
 * and one action button. The adapter-wide type decides what the button does. Type 1 makes it a
 * share button that hands the course id, user_id and name to OnShareClickListener. Any other type
 * labels the button by ownership and opens CourseGiftDetailsActivity with the course id.
 * getTypeIcon maps each course's own type field to an icon, separately from the adapter's type.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.home.CourseGiftDetailsActivity;
import com.obdetor.ylplatform.response.CourseResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class AdapterCourseGet extends BaseAdapter {

    class ViewHolder {
        ImageView ivCover;
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvContent;
        TextView tvNum;
        TextView tvPrice;
        Button btnOperation;
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final List<CourseResponse.Course> list;
    /**
     * Adapter mode set through setType: 1 means share mode; the default 0 and any other value mean
     * acquire mode.
     */
    private int type;

    public interface OnShareClickListener {
        void onShareClick(String id, String userId, String title);
    }

    private OnShareClickListener onShareClickListener;

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    public AdapterCourseGet(Context ctx, List<CourseResponse.Course> list) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.list = list;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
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

        if (view == null) {
            view = inflater.inflate(R.layout.adapter_course_get, null);
            holder = new ViewHolder();
            holder.ivCover = view.findViewById(R.id.iv_adapter_course_get_cover);
            holder.ivIcon = view.findViewById(R.id.iv_adapter_course_get_icon);
            holder.tvTitle = view.findViewById(R.id.tv_adapter_course_get_title);
            holder.tvContent = view.findViewById(R.id.tv_adapter_course_get_content);
            holder.tvNum = view.findViewById(R.id.tv_adapter_course_get_num);
            holder.tvPrice = view.findViewById(R.id.tv_adapter_course_get_price);
            holder.btnOperation = view.findViewById(R.id.btn_adapter_course_get_operation);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CourseResponse.Course data = getItem(i);

        Utils.showImage(context, data.cover_img, R.drawable.no_banner, holder.ivCover);
        holder.ivIcon.setImageResource(getTypeIcon(data.type));
        holder.tvTitle.setText(data.name);
        holder.tvContent.setText(data.introductory);
        // e.g. section_sum 12 shows "12讲".
        holder.tvNum.setText(data.section_sum + "讲");
        holder.tvPrice.setText("￥" + data.price);
        // With type 1 the label is "分享"; otherwise is_buy 1 gives "已获取" and any other is_buy gives
        // "获取".
        holder.btnOperation.setText(type == 1 ? "分享" : data.is_buy == 1 ? "已获取" : "获取");
        // The background mirrors the label: gray_5 only for an owned course outside share mode,
        // theme_5 in every other case.
        holder.btnOperation.setBackgroundResource(type == 1 ? R.drawable.theme_5 : data.is_buy == 1 ? R.drawable.gray_5 : R.drawable.theme_5);

        // A new listener is set on each bind, and it reads the type field when clicked rather than
        // capturing it, so a later setType changes what an already-bound button does.
        holder.btnOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    if (onShareClickListener != null) {
                        onShareClickListener.onShareClick(data.id, data.user_id, data.name);
                    }
                } else {
                    // Opens the detail screen for owned courses too, passing the course id under
                    // the "id" extra.
                    context.startActivity(new Intent(context, CourseGiftDetailsActivity.class).putExtra("id", data.id));
                }
            }
        });

        return view;
    }

    /**
     * The parameter shadows the adapter's type field, so this reads the course's own type: 1 maps
     * to sp, 2 to yy, and any other value, including 0, to wz.
     */
    private int getTypeIcon(int type) {
        if (type == 1) {
            return R.drawable.sp;
        }
        if (type == 2) {
            return R.drawable.yy;
        }
        return R.drawable.wz;
    }
}
