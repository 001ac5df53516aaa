/*
 * Shows each TeamResponse as a round head picture and a user name. The two views are found once
 * per inflated row and kept in a ViewHolder in the row's tag for reuse.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.TeamResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;

import java.util.List;

/**
 * 团队成员: the member's head picture and name.
 */
public class AdapterTeam extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied. Changes appear only after notifyDataSetChanged.
     */
    private List<TeamResponse> list;

    public AdapterTeam(Context context, List<TeamResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TeamResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and searched once. A recycled row gets its holder back from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_team, null);
            holder = new ViewHolder();
            holder.ciHead = convertView.findViewById(R.id.ci_adapter_team_head);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_team_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TeamResponse data = getItem(position);
        // The head comes from user_image, with default_head handed to Utils.showImage as the
        // drawable for this view. Head and name are both set on every bind, so recycled rows show
        // only this member.
        Utils.showImage(context, data.user_image, R.drawable.default_head, holder.ciHead);
        holder.tvName.setText(data.user_name);
        return convertView;
    }

    class ViewHolder {
        CircularImage ciHead;
        TextView tvName;
    }
}
