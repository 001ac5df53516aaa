/*
 * Binds a list of search results to rows of a teacher list, one SearchResult per row. A tap on a
 * row's discount strip opens TeacherDetailsActivity for that teacher. getView inflates a row once
 * and keeps its child views in a ViewHolder stored as the row's tag, then fills those views from
 * the item at that position on every call. The list is stored as given, not copied, so each bind
 * reads its current contents.
 */
package com.obdetor.ylplatform.adapter;

import android.annotation.SuppressLint;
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
import com.obdetor.ylplatform.response.SearchResultResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.List;

public class AdapterHomeTeacher2 extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<SearchResultResponse.SearchResult> list;

    public AdapterHomeTeacher2(Context context, List<SearchResultResponse.SearchResult> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchResultResponse.SearchResult getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when items are inserted or removed.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means there is no recycled row, so one is inflated and its children
        // are looked up once. Otherwise the holder saved in the tag is reused and no findViewById
        // calls are repeated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_home_teacher, null);
            vh = new ViewHolder();
            vh.ivHead = convertView.findViewById(R.id.iv_adapter_home_teacher_head);
            vh.tvOnline = convertView.findViewById(R.id.tv_adapter_home_teacher_online);
            vh.tvName = convertView.findViewById(R.id.tv_adapter_home_teacher_name);
            vh.tvInfo = convertView.findViewById(R.id.tv_adapter_home_teacher_info);
            vh.tvTitle = convertView.findViewById(R.id.tv_adapter_home_teacher_title);
            vh.tvType = convertView.findViewById(R.id.tv_adapter_home_teacher_type);
            vh.tvPeople = convertView.findViewById(R.id.tv_adapter_home_teacher_people);
            vh.tvPrice = convertView.findViewById(R.id.tv_adapter_home_teacher_price);
            vh.layoutYH = convertView.findViewById(R.id.layout_adapter_home_teacher_yh);
            vh.tvPriceYH = convertView.findViewById(R.id.tv_adapter_home_teacher_yh_price);
            vh.tvTimeYH = convertView.findViewById(R.id.tv_adapter_home_teacher_yh_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final SearchResultResponse.SearchResult data = getItem(position);
        Utils.showImage(context, data.head_img, R.drawable.default_head, vh.ivHead);
        // The offline code chooses both the status text, through getServiceStr, and the badge
        // background: code 1 gets theme_20_0 and every other code gets theme_15.
        vh.tvOnline.setText(getServiceStr(data.offline));
        vh.tvOnline.setBackgroundResource(data.offline == 1 ? R.drawable.theme_20_0 : R.drawable.theme_15);

        vh.tvName.setText(data.consult_name);
        // A missing join value or the literal "false" shows as 0 years. For example, join "5"
        // gives 从业5年, while null gives 从业0年.
        String join = Utils.isEmpty(data.join) || data.join.equals("false") ? "0" : data.join;
        vh.tvInfo.setText("从业" + join + "年");
        vh.tvTitle.setText(data.certificate_title);

        // Visibility is set in both branches because a recycled row may still show the type from
        // the item it held before.
        if (Utils.isEmpty(data.class_name)) {
            vh.tvType.setVisibility(View.GONE);
        } else {
            vh.tvType.setVisibility(View.VISIBLE);
            vh.tvType.setText(data.class_name);
        }

        vh.tvPeople.setText("已服务: " + data.v_num + "人");
        // An empty or null price is shown as "0" rather than left blank.
        vh.tvPrice.setText(Utils.isEmpty(data.price) ? "0" : data.price);

        // The discount price and minutes come from the shared Const values, so every row shows the
        // same offer. Only the strip's visibility depends on the item: it is shown when special is
        // 1.
        vh.tvPriceYH.setText("￥" + Const.yhPrice);
        vh.tvTimeYH.setText("文字咨询" + Const.yhTime + "分钟");
        vh.layoutYH.setVisibility(data.special == 1 ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind so it captures this position's data, and the
        // teacher's user_id is sent as teacherId. Without this, a recycled row would open the
        // teacher it showed before.
        vh.layoutYH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, TeacherDetailsActivity.class).putExtra("teacherId", data.user_id).putExtra("showYh", true));
            }
        });

        return convertView;
    }

    /**
     * Maps the status code to a label: 1 gives 可服务, 2 gives 已下线 and 3 gives 服务中. Any other code,
     * such as 0, yields an empty string.
     */
    private String getServiceStr(int online) {
        String value = "";
        if (online == 1) {
            value = "可服务";
        } else if (online == 2) {
            value = "已下线";
        } else if (online == 3) {
            value = "服务中";
        }
        return value;
    }

    /**
     * Holds the child views of one inflated row and is stored as that row's tag.
     */
    class ViewHolder {
        RoundImageView ivHead;
        TextView tvOnline, tvName, tvInfo, tvTitle, tvType, tvPeople, tvPrice, tvTime, tvPriceYH, tvTimeYH;
        LinearLayout layoutYH;
    }
}
