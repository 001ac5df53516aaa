/*
 * Lists teachers with avatar, name, expert tag, years of practice, title and category, each with
 * an operation button. getView binds rows through a cached ViewHolder. The button hands the row's
 * Teachers item to the OnAdOperationListener through onRemove. Removing the teacher and refreshing
 * are left to that listener, since the adapter never changes its own list.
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

public class AdapterUnionTeacher extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference; after the listener removes an item from it, notifyDataSetChanged is
     * needed for the row to disappear.
     */
    private List<SearchTeacherResponse.Teachers> list;
    /**
     * Optional callback; while it is null, button taps are ignored.
     */
    private OnAdOperationListener onAdOperationListener;
    public void setOnAdOperationListener(OnAdOperationListener onAdOperationListener) {
        this.onAdOperationListener = onAdOperationListener;
    }
    public AdapterUnionTeacher(Context context, List<SearchTeacherResponse.Teachers> list) {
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
        // Inflates and caches child views only when there is no recycled row; otherwise the holder
        // comes from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_union_teacher, null);
            holder = new ViewHolder();
            holder.ivHead = (RoundImageView) convertView.findViewById(R.id.iv_adapter_union_teacher_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_union_teacher_name);
            holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_adapter_union_teacher_label);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_adapter_union_teacher_info);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_union_teacher_title);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_adapter_union_teacher_type);
            holder.btnOpera = (Button) convertView.findViewById(R.id.btn_adapter_union_teacher_opera);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchTeacherResponse.Teachers data = getItem(position);
        Utils.showImage(context, data.head_img, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(data.consult_name);
        // The expert tag is visible only for the string "1"; for example, "0" or an empty value
        // hides it.
        holder.tvLabel.setVisibility(!Utils.isEmpty(data.expert) && data.expert.equals("1") ? View.VISIBLE : View.GONE);
        // The literal "false" and an empty join both print 0 years; any other string is printed as
        // is, so "3" gives 从业3年.
        holder.tvInfo.setText("从业" + (Utils.isEmpty(data.join) || data.join.equals("false") ? "0" : data.join) + "年");
        holder.tvTitle.setText(data.certificate_title);
        // Both branches set visibility, so a category hidden on a recycled row is shown again when
        // the next item has one.
        if (Utils.isEmpty(data.class_name)) {
            holder.tvType.setVisibility(View.GONE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(data.class_name);
        }
        // Rebinding the listener on each call keeps a recycled button tied to the item now at this
        // position.
        holder.btnOpera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdOperationListener!=null)
                    onAdOperationListener.onRemove(data);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle, tvName, tvLabel, tvInfo, tvType;
        RoundImageView ivHead;
        Button btnOpera;
    }

    /**
     * Receives the whole item rather than its position, so the caller can find it in its list or
     * use its ids.
     */
    public interface OnAdOperationListener {
        void onRemove(SearchTeacherResponse.Teachers data);
    }
}
