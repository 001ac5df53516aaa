/*
 * Shows member cards from LoveListResponse.LoveList entries. Each card has an avatar, a display
 * name with a gender icon, "UID " and the id, a row of labels split from a comma list, a verified
 * label and a VIP badge. The constructor stores the caller's list without copying it. Each
 * visibility is set on every bind in both directions, so a recycled card never keeps the previous
 * member's badges or labels.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.LoveListResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.LineBreakLayout;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.Arrays;
import java.util.List;

public class AdapterLoveMember extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<LoveListResponse.LoveList> list;

    public AdapterLoveMember(Context context, List<LoveListResponse.LoveList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LoveListResponse.LoveList getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_love_member, null);
            holder = new ViewHolder();
            holder.ivHead = (RoundImageView) convertView.findViewById(R.id.iv_adapter_love_member_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_love_member_name);
            holder.tvID = (TextView) convertView.findViewById(R.id.tv_adapter_love_member_id);
            holder.tvAuth = (TextView) convertView.findViewById(R.id.tv_adapter_love_member_auth);
            holder.lblLabel = (LineBreakLayout) convertView.findViewById(R.id.lbl_adapter_love_member_label);
            holder.ivVip = (ImageView) convertView.findViewById(R.id.iv_adapter_love_member_vip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LoveListResponse.LoveList data = getItem(position);
        Utils.showImage(context, data.avatar, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(getNameShow(data.username, data.nickname, data.mobile));
        // Gender 1 shows the man icon and 2 the woman icon; other values pass 0, which clears the
        // end slot.
        holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                data.gender == 1 ? R.drawable.man :
                        data.gender == 2 ? R.drawable.woman : 0, 0);
        holder.tvID.setText("UID " + data.id);
        // display_label is a comma-separated string, so "a,b" becomes ["a", "b"] for the wrapping
        // label layout. An empty value hides the layout instead.
        if (!Utils.isEmpty(data.display_label)) {
            holder.lblLabel.setVisibility(View.VISIBLE);
            String[] lables = data.display_label.split(",");
            holder.lblLabel.setLoveLabels(Arrays.asList(lables));
        } else {
            holder.lblLabel.setVisibility(View.GONE);
        }
        // Visible only when matrimonial_real_status is exactly "1"; the emptiness test guards the
        // equals call.
        holder.tvAuth.setVisibility(!Utils.isEmpty(data.matrimonial_real_status)
                && data.matrimonial_real_status.equals("1") ?
                View.VISIBLE : View.GONE);
        // The badge shows when either vip or vip_plus equals 1.
        holder.ivVip.setVisibility(data.vip == 1 || data.vip_plus == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Returns nickname if non-empty, else username if non-empty, else mobile unchanged.
     */
    private String getNameShow(String username, String nickname, String mobile) {
        if (!Utils.isEmpty(nickname)) {
            return nickname;
        } else if (!Utils.isEmpty(username)) {
            return username;
        } else {
            return mobile;
        }
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvName;
        TextView tvID;
        TextView tvAuth;
        LineBreakLayout lblLabel;
        ImageView ivVip;
    }
}
