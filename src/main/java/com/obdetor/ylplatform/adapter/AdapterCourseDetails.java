/*
 * Lists course sections as rows with a title, an action icon and an optional teacher avatar. The
 * icon follows the adapter-wide type set through setType. Type -1 shows a delete icon that reports
 * the section through OnDeleteListener, 1 or 2 shows a play icon, and anything else shows a right
 * arrow. The public showHead flag controls avatar visibility for all rows, and tapping the avatar
 * opens TeacherDetailsActivity with the section's user_id. Both flags are read at bind time, so
 * changes take effect only when rows are rebound.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.home.TeacherDetailsActivity;
import com.obdetor.ylplatform.response.CourseDetailsResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.List;

public class AdapterCourseDetails extends BaseAdapter {

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvTitle;
        ImageView ivIcon;
    }

    private Context context;
    private LayoutInflater inflater;
    private List<CourseDetailsResponse.Section> list;
    /**
     * Defaults to 0, which selects the right-arrow icon.
     */
    private int type;

    /**
     * Read for every row in getView; false hides all avatars.
     */
    public boolean showHead = false;

    private OnDeleteListener onDeleteListener;

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public AdapterCourseDetails(Context ctx, List<CourseDetailsResponse.Section> list) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CourseDetailsResponse.Section getItem(int i) {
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
            view = inflater.inflate(R.layout.adapter_course_details, null);
            holder = new ViewHolder();
            holder.tvTitle = view.findViewById(R.id.tv_adapter_course_details_title);
            holder.ivIcon = view.findViewById(R.id.iv_adapter_course_details_icon);
            holder.ivHead = view.findViewById(R.id.iv_adapter_course_details_head);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CourseDetailsResponse.Section data = getItem(i);

        // The image is loaded even when the avatar is hidden just below.
        Utils.showImage(context, data.avatar, R.drawable.default_head, holder.ivHead);
        holder.ivHead.setVisibility(showHead ? View.VISIBLE : View.GONE);

        holder.tvTitle.setText(data.name);
        // Clears the listener and clickability that a recycled row may keep from an earlier type
        // -1 bind, so only delete-mode rows react to icon taps; setOnClickListener in that branch
        // makes the icon clickable again.
        holder.ivIcon.setOnClickListener(null);
        holder.ivIcon.setClickable(false);
        if (type == -1) {
            holder.ivIcon.setImageResource(R.drawable.del);
            holder.ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDeleteListener != null) {
                        onDeleteListener.onClick(data);
                    }
                }
            });
        } else if (type == 1 || type == 2) {
            holder.ivIcon.setImageResource(R.drawable.course_details_play);
        } else {
            holder.ivIcon.setImageResource(R.drawable.right_arrow);
        }

        holder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, TeacherDetailsActivity.class).putExtra("teacherId", data.user_id));
            }
        });

        return view;
    }

    /**
     * Receives the section whose delete icon was tapped; it fires only while type is -1 and a
     * listener is set.
     */
    public interface OnDeleteListener {
        void onClick(CourseDetailsResponse.Section data);
    }
}
