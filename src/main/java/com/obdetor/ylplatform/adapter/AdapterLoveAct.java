/*
 * Binds activity list items to rows that show a cover image and, once the activity's start time
 * has passed, an ended overlay. Each row is inflated once and its image views are kept in a
 * ViewHolder tag. getView parses start_time on every bind to decide whether the overlay shows.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.ActivityListResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.text.ParseException;
import java.util.List;

public class AdapterLoveAct extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<ActivityListResponse.ActivityList> list;

    public AdapterLoveAct(Context context, List<ActivityListResponse.ActivityList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ActivityListResponse.ActivityList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_love_index, null);
            vh = new ViewHolder();
            vh.ivIndex = convertView.findViewById(R.id.iv_adapter_love_index);
            vh.ivStatus = convertView.findViewById(R.id.iv_adapter_love_about);
            vh.ivOver = convertView.findViewById(R.id.iv_adapter_love_over);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        ActivityListResponse.ActivityList data = getItem(position);
        // The placeholder argument is 0 here, while the other adapters pass a default drawable.
        Utils.showImage(context, data.cover_image, 0, vh.ivIndex);

        try {
            // Utils.dateToStamp turns start_time into epoch milliseconds for comparison with the
            // current time. An activity starting at or after now shows no overlay, and both views
            // are set in each branch for recycled rows.
            long timeStart = Utils.dateToStamp(data.start_time);
            if (timeStart < System.currentTimeMillis()) {
                vh.ivStatus.setImageResource(R.drawable.love_over);
                vh.ivStatus.setVisibility(View.VISIBLE);
                vh.ivOver.setVisibility(View.VISIBLE);
            } else {
                vh.ivStatus.setVisibility(View.GONE);
                vh.ivOver.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            // If start_time cannot be parsed, the stack trace is printed and the status views keep
            // whatever visibility they had.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds the three image views of one row and is stored as that row's tag.
     */
    static class ViewHolder {
        ImageView ivIndex, ivStatus, ivOver;
    }
}
