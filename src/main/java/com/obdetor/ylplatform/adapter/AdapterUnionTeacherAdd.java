/*
 * Binds a list of teacher search results to ListView rows, each with a round head image, name, an
 * optional label, years of practice, a certificate title, an optional category and an operation
 * button. A row is inflated once and reused through a ViewHolder kept as the view tag, so every
 * field is rebound on each getView call. Pressing a row's button passes that row's Teachers item
 * to the listener set through setOnAdOperationListener; with no listener set, the press does
 * nothing.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.SearchTeacherResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.List;

public class AdapterUnionTeacherAdd extends BaseAdapter {

    private final LayoutInflater inflater;

    /**
     * Backing list read by getCount, getItem and getView; it is stored by reference, so after
     * changing it the caller must call notifyDataSetChanged.
     */
    private List<SearchTeacherResponse.Teachers> list;

    private final Context context;

    /**
     * Optional receiver of button presses; it may stay null, which the click handler in getView
     * checks on each press.
     */
    private OnAdOperationListener onAdOperationListener;

    public void setOnAdOperationListener(OnAdOperationListener onAdOperationListener) {
        this.onAdOperationListener = onAdOperationListener;
    }

    public interface OnAdOperationListener {
        void onAdd(SearchTeacherResponse.Teachers item);
    }

    public AdapterUnionTeacherAdd(Context context, List<SearchTeacherResponse.Teachers> list) {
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
            convertView = inflater.inflate(R.layout.adapter_union_teacher_add, null);
            holder = new ViewHolder();
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_union_teacher_head);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_union_teacher_name);
            holder.tvLabel = convertView.findViewById(R.id.tv_adapter_union_teacher_label);
            holder.tvInfo = convertView.findViewById(R.id.tv_adapter_union_teacher_info);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_union_teacher_title);
            holder.tvType = convertView.findViewById(R.id.tv_adapter_union_teacher_type);
            holder.btnOpera = convertView.findViewById(R.id.btn_adapter_union_teacher_opera);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchTeacherResponse.Teachers data = getItem(position);

        Utils.showImage(context, data.head_img, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(data.consult_name);
        // The label shows only when expert is exactly "1"; any other value, including an empty
        // one, uses GONE so the label takes no space.
        holder.tvLabel.setVisibility(!Utils.isEmpty(data.expert) && data.expert.equals("1") ? View.VISIBLE : View.GONE);
        // A join of "5" gives "从业5年"; an empty join or the text "false" falls back to "0", giving
        // "从业0年".
        holder.tvInfo.setText("从业" + ((!Utils.isEmpty(data.join) && !data.join.equals("false")) ? data.join : "0") + "年");
        holder.tvTitle.setText(data.certificate_title);

        // Visibility is set in both branches because a recycled row may still carry the state of
        // an earlier item.
        if (Utils.isEmpty(data.class_name)) {
            holder.tvType.setVisibility(View.GONE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(data.class_name);
        }

        // A new handler is set on each bind so the button reports the item now at this position,
        // not the one the recycled view first showed.
        holder.btnOpera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdOperationListener != null) {
                    onAdOperationListener.onAdd(data);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvName, tvInfo, tvTitle, tvType, tvLabel;
        Button btnOpera;
    }

}
