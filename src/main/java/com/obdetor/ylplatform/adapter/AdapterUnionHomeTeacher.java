/*
 * Shows teachers with avatar, service state, name, expert tag, years of practice, title, category,
 * served count and price, plus an offer strip for teachers flagged special. getView binds each row
 * through a cached ViewHolder. The strip takes its price and minutes from Const, not from the
 * item, so every visible strip shows the same offer. Tapping the strip opens
 * TeacherDetailsActivity for that teacher with showYh set to true; no other part of the row gets a
 * click handler here.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.home.TeacherDetailsActivity;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.response.SearchTeacherResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.List;

public class AdapterUnionHomeTeacher extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference and never copied; a caller that changes it must then call
     * notifyDataSetChanged.
     */
    private List<SearchTeacherResponse.Teachers> list;
    public AdapterUnionHomeTeacher(Context context, List<SearchTeacherResponse.Teachers> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchTeacherResponse.Teachers getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches child views only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_union_home_teacher, null);
            holder = new ViewHolder();
            holder.ivHead = (RoundImageView) convertView.findViewById(R.id.iv_adapter_union_home_teacher_head);
            holder.tvOnline = (TextView) convertView.findViewById(R.id.tv_adapter_union_home_teacher_online);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_union_home_teacher_name);
            holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_adapter_union_home_teacher_label);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_adapter_union_home_teacher_info);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_union_home_teacher_title);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_adapter_union_home_teacher_type);
            holder.tvPeople = (TextView) convertView.findViewById(R.id.tv_adapter_union_home_teacher_people);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_union_home_teacher_price);
            holder.layoutYH = (LinearLayout) convertView.findViewById(R.id.layout_adapter_union_home_teacher_yh);
            holder.tvPriceYH = (TextView) convertView.findViewById(R.id.tv_adapter_union_home_teacher_yh_price);
            holder.tvTimeYH = (TextView) convertView.findViewById(R.id.tv_adapter_union_home_teacher_yh_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchTeacherResponse.Teachers data = getItem(position);
        Utils.showImage(context, data.head_img, R.drawable.default_head, holder.ivHead);
        holder.tvOnline.setText(getServiceStr(data.offline));
        // Only offline 1 gets the first background; 2, 3 and unknown codes share the other one.
        holder.tvOnline.setBackgroundResource(data.offline == 1 ? R.drawable.theme_20_0 : R.drawable.theme_15);
        holder.tvName.setText(data.consult_name);
        // Shown only when expert is the string "1"; the emptiness check runs first, so equals is
        // not reached when Utils.isEmpty reports empty.
        holder.tvLabel.setVisibility(!Utils.isEmpty(data.expert)&&data.expert.equals("1") ? View.VISIBLE : View.GONE);
        // join is a string that may be the literal "false"; both that and an empty value print 0.
        // For example, "false" gives 从业0年 and "5" gives 从业5年.
        holder.tvInfo.setText("从业" + (Utils.isEmpty(data.join) || data.join.equals("false") ? "0" : data.join) + "年");
        holder.tvTitle.setText(data.certificate_title);
        // Visibility is set in both branches, so a recycled row that hid the category shows it
        // again for the next item.
        if (Utils.isEmpty(data.class_name)){
            holder.tvType.setVisibility(View.GONE);
        }else {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(data.class_name);
        }
        holder.tvPeople.setText("已服务: " + data.v_num + "人");
        // An empty price falls back to "0" instead of a blank label.
        holder.tvPrice.setText(Utils.isEmpty(data.price) ? "0" : data.price);
        holder.tvPriceYH.setText("￥"+ Const.yhPrice);
        holder.tvTimeYH.setText("文字咨询"+Const.yhTime+"分钟");
        // Only special == 1 shows the strip; the listener below is still attached while it is
        // hidden, but a GONE view cannot be tapped.
        holder.layoutYH.setVisibility(data.special==1?View.VISIBLE:View.GONE);
        holder.layoutYH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item's user_id, not the list position, as teacherId.
                context.startActivity(new Intent(context, TeacherDetailsActivity.class).putExtra("teacherId", data.user_id).putExtra("showYh", true));
            }
        });
        return convertView;
    }

    /**
     * Maps offline codes 1, 2 and 3 to their labels; any other code returns an empty string, which
     * leaves the badge blank.
     */
    private String getServiceStr(int offline) {
        if (offline == 1)
            return "可服务";
        else if (offline == 2)
            return "已下线";
        else if (offline == 3)
            return "服务中";
        else
            return "";
    }

    class ViewHolder {
        TextView tvTitle, tvName, tvLabel, tvInfo, tvType, tvPrice, tvTime, tvOnline, tvPeople, tvPriceYH, tvTimeYH;
        RoundImageView ivHead;
        LinearLayout layoutYH;
    }
}
