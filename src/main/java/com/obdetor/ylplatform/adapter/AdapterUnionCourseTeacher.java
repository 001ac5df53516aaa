/*
 * Lists a union's courses with cover, type icon, title, intro and price, and lets each row flip
 * the course's up_down status on the server. getView binds rows through a recycled ViewHolder. The
 * row button calls setStatus with the item's current up_down and id, which posts the opposite
 * value together with the unionId given at construction. On success a toast is shown and the
 * optional OnSetListener is told, so the owner can reload. The adapter never edits its own list,
 * so a row changes only after that reload.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CourseResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterUnionCourseTeacher extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference; getCount and getItem read it directly, so a caller that changes it must
     * then call notifyDataSetChanged.
     */
    private final List<CourseResponse.Course> list;
    private final String unionId;
    /**
     * Optional; set through setOnSetDoneListener and checked for null before each use.
     */
    private OnSetListener onSetListener;

    public void setOnSetDoneListener(OnSetListener onSetListener) {
        this.onSetListener = onSetListener;
    }

    public AdapterUnionCourseTeacher(Context context, List<CourseResponse.Course> list, String unionId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.unionId = unionId;
    }

    @Override
    public int getCount() {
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
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated once and
        // its child views are cached in the tag; later calls read the tag and skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_course_teacher, null);
            holder = new ViewHolder();
            holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_adapter_course_cover);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_adapter_course_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_course_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_course_content);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_adapter_course_num);
            holder.btnOperation = (Button) convertView.findViewById(R.id.btn_adapter_course_operation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CourseResponse.Course data = getItem(position);
        Utils.showImage(context, data.cover_img, R.drawable.no_banner, holder.ivCover);
        holder.ivIcon.setImageResource(getTypeIcon(data.type));
        holder.tvTitle.setText(data.name);
        holder.tvContent.setText(data.introductory);
        holder.tvNum.setText("￥" + data.price);
        // up_down 1 gets the outlined style and every other value, including 0, gets the filled
        // style. Both branches set text, background and colour, so a recycled row never keeps the
        // previous item's look.
        if (data.up_down == 1) {
            holder.btnOperation.setText("下架");
            holder.btnOperation.setBackgroundResource(R.drawable.theme_bg_line_5);
            holder.btnOperation.setTextColor(context.getResources().getColor(R.color.theme_color));
        } else {
            holder.btnOperation.setText("上架");
            holder.btnOperation.setBackgroundResource(R.drawable.theme_5);
            holder.btnOperation.setTextColor(context.getResources().getColor(R.color.white));
        }
        // A fresh listener is set on every bind so a recycled button acts on the item now shown,
        // not the one it was first bound to.
        holder.btnOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStatus(data.up_down, data.id);
            }
        });
        return convertView;
    }

    /**
     * 上下架
     */
    private void setStatus(int status, String id) {
        Map<String, String> map = new HashMap<>();
        // Sends the opposite status: a current 1 sends "2", and any other value (2, 0, ...) sends
        // "1".
        map.put("up_down", status == 1 ? "2" : "1");
        map.put("course_id", id);
        map.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(context, "https://app-platform.example/api/union/unionCourseEdit", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(context, "设置成功");
                if (onSetListener != null)
                    onSetListener.onSetDone();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // The server's describe text is shown as is; the listener is not called, so the
                // row keeps its old state.
                Utils.showToast(context, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    private int getTypeIcon(int type) {
        // Type 1 and type 2 each have their own icon; any other type, including 0, falls back to
        // the third drawable.
        return type == 1 ? R.drawable.sp : type == 2 ? R.drawable.yy : R.drawable.wz;
    }

    class ViewHolder {
        TextView tvTitle, tvContent, tvNum;
        Button btnOperation;
        ImageView ivCover, ivIcon;
    }

    public interface OnSetListener {
        void onSetDone();
    }
}
