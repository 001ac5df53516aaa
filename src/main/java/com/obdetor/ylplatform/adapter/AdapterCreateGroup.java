/*
 * Lists groups as rows with a head image, a group name and a "members/max" count. The member data
 * comes from the item's nested groupInfo object, and the maximum comes from the item's own
 * maxCount. Rows without groupInfo are shown blank with the default head, so incomplete entries
 * still take up a row.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.GroupListResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.List;

public class AdapterCreateGroup extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference; the caller can fill groupInfo later and call notifyDataSetChanged to
     * replace the blank row.
     */
    private final List<GroupListResponse> list;

    public AdapterCreateGroup(Context context, List<GroupListResponse> list) {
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
            convertView = inflater.inflate(R.layout.adapter_create_group, null);
            holder = new ViewHolder();
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_create_group_head);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_create_group_name);
            holder.tvNum = convertView.findViewById(R.id.tv_adapter_create_group_number);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem returns the list element directly, so an index outside the list throws.
        GroupListResponse item = getItem(position);
        // When groupInfo is null the row is cleared, so a recycled row does not keep the name,
        // image and count of the position it last showed.
        if (item.groupInfo != null) {
            // The default head drawable is passed as the fallback image for the face URL.
            Utils.showImage(context, item.groupInfo.getGroupInfo().getFaceUrl(), R.drawable.default_head, holder.ivHead);
            holder.tvName.setText(item.groupInfo.getGroupInfo().getGroupName());
            // Joins the live member count with the item's maximum. For example, 12 members and
            // maxCount 50 show "12/50".
            holder.tvNum.setText(item.groupInfo.getGroupInfo().getMemberCount() + "/" + item.maxCount);
        } else {
            holder.ivHead.setImageResource(R.drawable.default_head);
            holder.tvName.setText("");
            holder.tvNum.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvName, tvNum;
    }
}
