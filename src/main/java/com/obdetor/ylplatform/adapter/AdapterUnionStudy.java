/*
 * Lists group chats with avatar, name, an optional explanation and a button whose label depends on
 * membership, price and role. getView binds each row through a cached ViewHolder. The button only
 * passes the row's GroupListResponse to the OnGroupBtnListener set through setOnPayListener, so
 * joining, paying or entering the chat is left to that listener.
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
import com.obdetor.ylplatform.response.GroupListResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class AdapterUnionStudy extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference; a caller that changes it must then call notifyDataSetChanged.
     */
    private final List<GroupListResponse> list;
    private OnGroupBtnListener onGroupBtnListener;

    public void setOnPayListener(OnGroupBtnListener onGroupBtnListener) {
        this.onGroupBtnListener = onGroupBtnListener;
    }

    public AdapterUnionStudy(Context context, List<GroupListResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GroupListResponse getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_union_study, null);
            holder = new ViewHolder();
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_adapter_union_study_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_union_study_title);
            holder.tvRequest = (TextView) convertView.findViewById(R.id.tv_adapter_union_study_content);
            holder.btnPay = (Button) convertView.findViewById(R.id.btn_adapter_union_study_enter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupListResponse data = getItem(position);
        Utils.showImage(context, data.face_url, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(data.name);
        // Visibility is reset in both branches, so a recycled row that hid the explanation shows
        // it again when the next item has one.
        if (Utils.isEmpty(data.explain)){
            holder.tvRequest.setVisibility(View.GONE);
        }else {
            holder.tvRequest.setVisibility(View.VISIBLE);
            holder.tvRequest.setText(data.explain);
        }
        // Covers joined or free groups: join_group 1, or a price that parses to 0, such as "0" or
        // "0.00". Role then picks the label: any non-zero role gets the enter label and role 0
        // gets the apply label. The emptiness check short-circuits before parseDouble, which would
        // throw on an empty string.
        if (data.join_group == 1 || (!Utils.isEmpty(data.price)&&Double.parseDouble(data.price)==0)) {
            if (data.role!=0){
                holder.btnPay.setText("进入群聊");
            }else {
                holder.btnPay.setText("申请加群");
            }
        } else {
            // Covers paid groups: for a price such as "9.9", role 0 sees 加群 ￥9.9, with the raw
            // string shown as sent; any non-zero role still gets the enter label.
            if (!Utils.isEmpty(data.price)&&Double.parseDouble(data.price)>0) {
                if (data.role!=0){
                    holder.btnPay.setText("进入群聊");
                }else {
                    holder.btnPay.setText("加群 ￥" + data.price);
                }

            }
        }
        // Rebound on every call so a recycled button reports the item now at this position.
        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one the button does nothing.
                if (onGroupBtnListener != null)
                    onGroupBtnListener.onClick(data);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tvName, tvRequest;
        Button btnPay;
        ImageView ivHead;
    }

    public interface OnGroupBtnListener {
        void onClick(GroupListResponse data);
    }
}
