/*
 * Turns a list of the teacher's courses into list rows. Each row shows a cover, a type icon, the
 * name, the introduction, the price and a button that flips the course's listing state on the
 * server. A click posts the opposite of the row's up_down value. On success it shows a toast and
 * calls the registered OnSetListener. The adapter never changes the course object itself, so the
 * row only updates after the caller reloads the data and refreshes the list.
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

//我的课程适配器
public class AdapterCourseTeacher extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<CourseResponse.Course> list;
    /**
     * Optional. setStatus checks it for null, so a click without a registered listener still sends
     * the request and shows the toast.
     */
    private OnSetListener onSetListener;

    public void setOnSetDoneListener(OnSetListener onSetListener) {
        this.onSetListener = onSetListener;
    }

    /**
     * Called only after the server reports success. Because up_down is not updated locally, the
     * button keeps its old label until the caller refreshes.
     */
    public interface OnSetListener {
        void onSetDone();
    }

    public AdapterCourseTeacher(Context context, List<CourseResponse.Course> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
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
        // Standard view holder: the child views are looked up once per inflated row and stored as
        // the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_course_teacher, null);
            holder = new ViewHolder();
            holder.ivCover = convertView.findViewById(R.id.iv_adapter_course_cover);
            holder.ivIcon = convertView.findViewById(R.id.iv_adapter_course_icon);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_course_title);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_course_content);
            holder.tvNum = convertView.findViewById(R.id.tv_adapter_course_num);
            holder.btnOperation = convertView.findViewById(R.id.btn_adapter_course_operation);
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

        // up_down 1 counts as listed, so the button offers taking the course down in the outlined
        // style. Any other value offers listing it in the filled style. Both branches set text,
        // background and color, so a recycled row never keeps the wrong style.
        if (data.up_down == 1) {
            holder.btnOperation.setText("下架");
            holder.btnOperation.setBackgroundResource(R.drawable.theme_bg_line_5);
            holder.btnOperation.setTextColor(context.getResources().getColor(R.color.theme_color));
        } else {
            holder.btnOperation.setText("上架");
            holder.btnOperation.setBackgroundResource(R.drawable.theme_5);
            holder.btnOperation.setTextColor(context.getResources().getColor(R.color.white));
        }
        //上下架
        holder.btnOperation.setOnClickListener(v -> setStatus(data.up_down, data.id));

        return convertView;
    }

    //上下架
    private void setStatus(int status, String id) {
        Map<String, Object> map = new HashMap<>();
        // Sends the target state, not the current one. A listed course (status 1) sends "2"; any
        // other status, including 0, sends "1".
        map.put("type_updown", status == 1 ? "2" : "1");
        map.put("course_id", id);
        // The request ends in one of three ways. On success it shows a toast and calls the
        // listener. On a server-side failure it shows the server's describe text. On a network
        // error it shows a fixed toast.
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/Course/upDown", map, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        Utils.showToast(context, "设置成功");
                        if (onSetListener != null) onSetListener.onSetDone();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    /**
     * Type 1 picks the sp icon and 2 picks yy. Every other value, including 0, falls back to wz.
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
        Button btnOperation;
    }
}
