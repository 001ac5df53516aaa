/*
 * Shows each UserResponse as a round head image plus the user name, reusing rows through a
 * ViewHolder kept in the view's tag. AdapterRecommendItem extends this class with only a
 * constructor, so recommended users are bound the same way.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.UserResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;

import java.util.List;

/**
 * 最新好友: head and name of each new user (the list opens his page).
 */
public class AdapterNewItem extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference. getCount and getItem read it directly, so list changes need
     * notifyDataSetChanged.
     */
    private List<UserResponse> list;

    public AdapterNewItem(Context context, List<UserResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the two lookups happen only for a new row. Later binds get the holder back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_new_item, null);
            holder = new ViewHolder();
            holder.ciHead = (CircularImage) convertView.findViewById(R.id.ci_adapter_new_item_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_new_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserResponse data = getItem(position);
        // The head comes from user_image, and default_head is the drawable handed to
        // Utils.showImage for this view. Both fields are set on every bind, so recycled rows never
        // keep another user's head or name.
        Utils.showImage(context, data.user_image, R.drawable.default_head, holder.ciHead);
        holder.tvName.setText(data.user_name);
        return convertView;
    }

    class ViewHolder {
        CircularImage ciHead;
        TextView tvName;
    }
}
