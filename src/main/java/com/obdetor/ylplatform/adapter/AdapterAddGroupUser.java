/*
 * Backs a list of groups the user can browse or join. Each GroupListResponse becomes a row with an
 * avatar, a name, an optional explanation and one action button. getView reuses rows through a
 * ViewHolder kept in the view tag and picks the button label from join state, price and role.
 * Button taps pass that row's own GroupListResponse to the single listener registered through
 * setOnPayListener. The adapter reads the caller's list by reference and never changes it, so the
 * caller must call notifyDataSetChanged after editing it.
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
import com.obdetor.ylplatform.response.GroupListResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.List;

public class AdapterAddGroupUser extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<GroupListResponse> list;

    /**
     * Sets the one listener shared by every row's button, whatever label that button shows; null
     * is allowed and makes taps do nothing.
     */
    public void setOnPayListener(OnGroupBtnListener onGroupBtnListener) {
        this.onGroupBtnListener = onGroupBtnListener;
    }

    private OnGroupBtnListener onGroupBtnListener;

    public interface OnGroupBtnListener {
        void onClick(GroupListResponse group);
    }

    public AdapterAddGroupUser(Context context, List<GroupListResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list yields zero rows.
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
        final ViewHolder holder;
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered; otherwise the holder saved
            // in the tag spares the findViewById lookups.
            convertView = inflater.inflate(R.layout.adapter_add_group_user, null);
            holder = new ViewHolder();
            holder.ivHead = (RoundImageView) convertView.findViewById(R.id.iv_adapter_add_group_user_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_add_group_user_name);
            holder.tvRequest = (TextView) convertView.findViewById(R.id.tv_adapter_add_group_user_request);
            holder.btnPay = (Button) convertView.findViewById(R.id.btn_adapter_add_group_user);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        // Held in a final local so the click listener set below reports the group bound by this
        // call.
        final GroupListResponse data = getItem(position);

        Utils.showImage(context, data.face_url,
                R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(data.name);

        // The explanation is hidden when empty and made visible again otherwise, because a
        // recycled row may still carry the previous group's text and visibility.
        if(Utils.isEmpty(data.explain)) holder.tvRequest.setVisibility(View.GONE);
        else {
            holder.tvRequest.setVisibility(View.VISIBLE);
            holder.tvRequest.setText(data.explain);
        }
        // Joined or free groups are checked first, so a joined group never shows a price. A
        // non-empty price must parse as a number or parseDouble throws. Any role other than 0 gets
        // the enter-chat label in both branches. If neither branch matches, the label is cleared.
        if(data.join_group==1 || (!Utils.isEmpty(data.price) && Double.parseDouble(data.price)==0.0d)) {
            if (data.role != 0) holder.btnPay.setText("进入群聊");
            else holder.btnPay.setText("申请加群");
        } else if(!Utils.isEmpty(data.price) && Double.parseDouble(data.price)>0.0d) {
            if (data.role != 0) holder.btnPay.setText("进入群聊");
            else holder.btnPay.setText("加群 ￥" + data.price);
        } else {
            // Reached for an empty price or a non-positive one on a group not yet joined; clearing
            // matters on reused rows, which would otherwise keep the previous group's label.
            holder.btnPay.setText("");
        }

        // A fresh listener is set on every bind so a recycled button never reports the group it
        // showed before.
        holder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onGroupBtnListener !=null) onGroupBtnListener.onClick(data);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tvName, tvRequest;
        Button btnPay;
        RoundImageView ivHead;
    }
}
