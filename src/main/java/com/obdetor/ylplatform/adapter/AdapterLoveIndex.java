/*
 * Shows a list of LoveNationResponse entries, one cover image per row, with an about icon that
 * opens LoveAboutActivity. That activity receives the entry's username as "title" and its
 * love_detail_img as "url". The constructor stores the caller's list without copying it, so the
 * rows follow whatever that list holds when the view is refreshed. Rows are recycled, and each one
 * caches its two image views in a ViewHolder kept in the view's tag.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.love.LoveAboutActivity;
import com.obdetor.ylplatform.response.LoveNationResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class AdapterLoveIndex extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<LoveNationResponse> list;

    public AdapterLoveIndex(Context context, List<LoveNationResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LoveNationResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is reordered or
        // shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // child lookups are cached; recycled rows reuse the holder from the tag and skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_love_index, null);
            holder = new ViewHolder();
            holder.ivIndex = (ImageView) convertView.findViewById(R.id.iv_adapter_love_index);
            holder.ivAbout = (ImageView) convertView.findViewById(R.id.iv_adapter_love_about);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is final so the click listener can capture it. The listener is replaced on
        // every bind, so a recycled row opens its current entry rather than the one it showed
        // before.
        final LoveNationResponse data = getItem(position);
        Utils.showImage(context, data.love_cover_image, 0, holder.ivIndex);
        holder.ivAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, LoveAboutActivity.class).putExtra("title", data.username).putExtra("url", data.love_detail_img));
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView ivIndex;
        ImageView ivAbout;
    }
}
