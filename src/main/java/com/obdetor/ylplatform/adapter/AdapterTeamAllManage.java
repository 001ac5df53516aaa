/*
 * Renders team members in the shared team-manage row layout, choosing per item between a profile
 * style and a plain-member style. When consult_state or t_check is 1, the row shows the intro text
 * and the served count from the nested info object. Otherwise those two views are hidden, and the
 * name and title are overwritten with a username-or-mobile name and a fixed member label. Every
 * view's content and visibility is set on each getView call, because rows are recycled through a
 * ViewHolder tag.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.TeamAllResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.List;

public class AdapterTeamAllManage extends BaseAdapter {
    private Context context;
    private List<TeamAllResponse.TeamAll> list;
    private LayoutInflater inflater;

    public AdapterTeamAllManage(Context context, List<TeamAllResponse.TeamAll> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TeamAllResponse.TeamAll getItem(int position) {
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
        TeamAllResponse.TeamAll obj = getItem(position);
        // Without info, head shows the default image and name and title are cleared, unless the
        // else branch below replaces name and title.
        if (obj.info != null) {
            Utils.showImage(context, obj.info.head_img, R.drawable.default_head, holder.ivHead);
            holder.tvName.setText(obj.info.consult_name);
            holder.tvTitle.setText(obj.info.certificate_title);
        } else {
            holder.ivHead.setImageResource(R.drawable.default_head);
            holder.tvName.setText("");
            holder.tvTitle.setText("");
        }
        // Visibility is set in both branches because a recycled row may come from the other
        // branch; a member with consult_state 0 and t_check 1 still takes this first branch.
        if (obj.consult_state == 1 || obj.t_check == 1) {
            holder.tvInfo.setVisibility(View.VISIBLE);
            holder.tvNum.setVisibility(View.VISIBLE);
            holder.tvInfo.setText(obj.info != null ? obj.info.intro : "");
            // A null info shows a count of 0 rather than failing.
            holder.tvNum.setText("已服务: " + (obj.info != null ? obj.info.v_num : 0) + "人");
        } else {
            holder.tvInfo.setVisibility(View.GONE);
            holder.tvNum.setVisibility(View.GONE);
            // This overwrites whatever the info block above wrote to the name and title views.
            holder.tvName.setText(getNameShow(obj.username, obj.nickname, obj.mobile));
            holder.tvTitle.setText("普通会员");
        }
        return convertView;
    }

    /**
     * Returns the username when Utils.isEmpty reports it as not empty, and otherwise returns the
     * phone argument as given.
     */
    private String getNameShow(String user, String nick, String phone) {
        if (!Utils.isEmpty(user)) return user;
        return phone;
    }

    /**
     * Checks the flags in a fixed order, so a user with both consult_state 1 and t_check 1 gets
     * the first label; when none of the three flags is 1, the last label is returned.
     */
    private String getRoleStr(UserInfoResponse obj) {
        if (obj.consult_state == 1) return "咨询师";
        if (obj.t_check == 1) return "导师";
        if (obj.a_check == 1) return "服务商";
        return "普通用户";
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvName;
        TextView tvTitle;
        TextView tvInfo;
        TextView tvNum;
    }
}
