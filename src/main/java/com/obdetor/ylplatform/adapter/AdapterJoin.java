/*
 * Fills the participant grid: each MovementDetailsResponse.Joined entry gives a round head picture
 * and a name in the adapter_join cell. The list is held by reference, so the caller's list decides
 * the count and order. A ViewHolder stored in the cell tag caches both views, so recycled cells
 * skip the lookups.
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
 * 参与者 grid of an activity or free deal: each participant's head and name.
 */
public class AdapterJoin extends BaseAdapter {
    private List<MovementDetailsResponse.Joined> list;

    private Context context;
    private LayoutInflater inflater;

    public AdapterJoin(Context context, List<MovementDetailsResponse.Joined> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        // Only a new cell is inflated and given a holder; a recycled cell is expected to carry the
        // holder this adapter set.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_join, null);
            holder.ciHead = (CircularImage) convertView.findViewById(R.id.ci_adapter_join_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_join_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MovementDetailsResponse.Joined data = getItem(position);
        // default_head is the fallback resource passed to Utils.showImage for entries whose
        // picture cannot be shown.
        Utils.showImage(context, data.user_image, R.drawable.default_head, holder.ciHead);
        holder.tvName.setText(data.user_name);
        // Both the picture and the name are set on every call, so a reused cell shows only the
        // current participant.
        return convertView;
    }

    class ViewHolder {
        CircularImage ciHead;
        TextView tvName;
    }
}
