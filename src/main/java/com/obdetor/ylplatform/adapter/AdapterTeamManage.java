/*
 * Lists team members in the shared team-manage row layout and derives each title from the member's
 * roles and auth state. Each row shows an avatar, a name, a role title from Utils.getRoleStr, the
 * mobile number, and a served-order count that is shown only for roles 2 and 3. Rows are recycled
 * through a ViewHolder tag, and every view, including the count's visibility, is refilled on each
 * call.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.TeamHYResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.List;

public class AdapterTeamManage extends BaseAdapter {
    private final Context context;
    private final List<TeamHYResponse.TeamHY> list;
    private final LayoutInflater inflater;

    public AdapterTeamManage(Context context, List<TeamHYResponse.TeamHY> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TeamHYResponse.TeamHY getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_team_manage, null);
            holder = new ViewHolder();
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_team_manage_head);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_team_manage_name);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_team_manage_title);
            holder.tvInfo = convertView.findViewById(R.id.tv_adapter_team_manage_info);
            holder.tvNum = convertView.findViewById(R.id.tv_adapter_team_manage_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TeamHYResponse.TeamHY obj = getItem(position);
        Utils.showImage(context, obj.avatar, R.drawable.default_head, holder.ivHead);
        // Falls back to the nickname when Utils.isEmpty reports the username as empty; the
        // nickname is shown as is, even if it is empty too.
        holder.tvName.setText(!Utils.isEmpty(obj.username) ? obj.username : obj.nickname);
        holder.tvTitle.setText(Utils.getRoleStr(obj.roles, obj.is_auth));
        holder.tvInfo.setText(obj.mobile);
        holder.tvNum.setText("已服务: " + obj.order_num + "人");
        // Visibility is set in both directions on each call, so a row reused from a member with
        // roles 2 or 3 hides the count again for a member with roles 1 or 4.
        holder.tvNum.setVisibility(obj.roles == 2 || obj.roles == 3 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvName;
        TextView tvTitle;
        TextView tvInfo;
        TextView tvNum;
    }
}
