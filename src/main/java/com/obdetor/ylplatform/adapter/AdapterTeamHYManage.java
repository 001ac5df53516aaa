/*
 * Lists team members as plain members in the shared team-manage row layout. Each row gets an
 * avatar, a display name chosen by getNameShow and a fixed member title. The intro text and
 * served-count views are always hidden, since these items supply no data for them. Rows are
 * inflated once and recycled through a ViewHolder tag.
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

public class AdapterTeamHYManage extends BaseAdapter {
    private Context context;
    private List<TeamHYResponse.TeamHY> list;
    private LayoutInflater inflater;

    public AdapterTeamHYManage(Context context, List<TeamHYResponse.TeamHY> list) {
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
        // R.drawable.default_head is handed to Utils.showImage as the fallback image for the
        // avatar.
        Utils.showImage(context, obj.avatar, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(getNameShow(obj.username, obj.nickname, obj.mobile));
        holder.tvTitle.setText("普通会员");
        // These are hidden on every call, not only at inflation, so they end up gone whatever
        // state the recycled row arrived in.
        holder.tvInfo.setVisibility(View.GONE);
        holder.tvNum.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Picks the username when Utils.isEmpty reports it as not empty, and otherwise the phone
     * argument; a username of u1 wins over any mobile number.
     */
    private String getNameShow(String user, String nick, String phone) {
        if (!Utils.isEmpty(user)) return user;
        return phone;
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvName;
        TextView tvTitle;
        TextView tvInfo;
        TextView tvNum;
    }
}
