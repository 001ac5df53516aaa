/*
 * Binds the same Joined entries as AdapterJoin, a head picture and a name, but inflates the team
 * row layout (adapter_team) instead of the grid cell. The list is held by reference, so the
 * caller's list decides which participants appear and in what order. A ViewHolder kept in the row
 * tag caches the two views for recycled rows.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.MovementDetailsResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;

import java.util.List;

/**
 * 已参与的人员: the head picture and name of each one who joined (the team row layout).
 */
public class AdapterJoinCheck extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MovementDetailsResponse.Joined> list;

    public AdapterJoinCheck(Context context, List<MovementDetailsResponse.Joined> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MovementDetailsResponse.Joined getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and gets a holder; recycled rows reuse the holder from their tag,
        // so they must have come from this adapter.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_team, null);
            holder = new ViewHolder();
            holder.ciHead = convertView.findViewById(R.id.ci_adapter_team_head);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_team_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MovementDetailsResponse.Joined data = getItem(position);
        // Passes default_head as the fallback resource; the picture and the name are both
        // rewritten on every call, so a reused row never keeps the last person's data.
        Utils.showImage(context, data.user_image, R.drawable.default_head, holder.ciHead);
        holder.tvName.setText(data.user_name);
        return convertView;
    }

    class ViewHolder {
        CircularImage ciHead;
        TextView tvName;
    }
}
