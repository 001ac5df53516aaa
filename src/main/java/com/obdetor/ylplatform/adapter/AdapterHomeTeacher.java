/*
 * Renders teacher search results as rows with an avatar, a service-status badge, name, years of
 * practice, certificate title, an optional category, the number of people served and a price. When
 * the teacher supports the special offer (special == 1), it adds a discount strip that opens
 * TeacherDetailsActivity with showYh set. The discount price and minutes come from the static
 * Const fields, not from the row's item, so every visible strip shows the same values.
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

public class AdapterHomeTeacher extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<SearchTeacherResponse.Teachers> list;

    public AdapterHomeTeacher(Context context, List<SearchTeacherResponse.Teachers> list) {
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_home_teacher, null);
            holder = new ViewHolder();
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_home_teacher_head);
            holder.tvOnline = convertView.findViewById(R.id.tv_adapter_home_teacher_online);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_home_teacher_name);
            holder.tvInfo = convertView.findViewById(R.id.tv_adapter_home_teacher_info);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_home_teacher_title);
            holder.tvType = convertView.findViewById(R.id.tv_adapter_home_teacher_type);
            holder.tvPeople = convertView.findViewById(R.id.tv_adapter_home_teacher_people);
            holder.tvPrice = convertView.findViewById(R.id.tv_adapter_home_teacher_price);
            holder.layoutYH = convertView.findViewById(R.id.layout_adapter_home_teacher_yh);
            holder.tvPriceYH = convertView.findViewById(R.id.tv_adapter_home_teacher_yh_price);
            holder.tvTimeYH = convertView.findViewById(R.id.tv_adapter_home_teacher_yh_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchTeacherResponse.Teachers data = getItem(position);

        // The default head is used as the fallback avatar.
        Utils.showImage(context, data.head_img, R.drawable.default_head, holder.ivHead);
        //根据在线状态确定服务状态
        holder.tvOnline.setText(getServiceStr(data.offline));
        // Only status 1 gets the first badge background; statuses 2, 3 and any other value share
        // the second one.
        holder.tvOnline.setBackgroundResource(data.offline == 1 ? R.drawable.theme_20_0 : R.drawable.theme_15);

        holder.tvName.setText(data.consult_name);
        // Years fall back to "0" when join is empty or the literal string "false". For example,
        // join "5" shows "从业5年" and "false" shows "从业0年".
        holder.tvInfo.setText("从业" + (Utils.isEmpty(data.join) || data.join.equals("false") ? "0" : data.join) + "年");
        holder.tvTitle.setText(data.certificate_title);
        // Visibility is set in both branches so a recycled row does not keep a previous teacher's
        // category or hidden state.
        if (Utils.isEmpty(data.class_name)) {
            holder.tvType.setVisibility(View.GONE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(data.class_name);
        }
        holder.tvPeople.setText("已服务: " + data.v_num + "人");
        // price is a string here and falls back to "0" when empty.
        holder.tvPrice.setText(Utils.isEmpty(data.price) ? "0" : data.price);

        // These values come from Const, which AdapterGoods writes when a discount booking starts.
        holder.tvPriceYH.setText("￥" + Const.yhPrice);
        holder.tvTimeYH.setText("文字咨询" + Const.yhTime + "分钟");

        //是否支持优惠
        holder.layoutYH.setVisibility(data.special == 1 ? View.VISIBLE : View.GONE);
        // The listener is attached even when the strip is gone; a GONE view cannot be tapped, so
        // only discount teachers respond.
        holder.layoutYH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, TeacherDetailsActivity.class)
                        .putExtra("teacherId", data.user_id)
                        .putExtra("showYh", true));
            }
        });

        return convertView;
    }

    //根据在线状态确定服务状态
    private String getServiceStr(int offline) {
        // Status 1 means available, 2 offline and 3 currently serving. Any other value gives an
        // empty badge text.
        if (offline == 1) {
            return "可服务";
        } else if (offline == 2) {
            return "已下线";
        } else if (offline == 3) {
            return "服务中";
        } else {
            return "";
        }
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvOnline, tvName, tvInfo, tvTitle, tvType, tvPeople, tvPrice,
                tvPriceYH, tvTimeYH;
        LinearLayout layoutYH;
        TextView tvTime;
    }
}
