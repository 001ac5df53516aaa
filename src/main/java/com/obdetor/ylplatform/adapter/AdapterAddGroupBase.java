/*
 * Shows one row per GroupListResponse, giving only the group's name, in the add-group user row
 * layout. The list is private and created empty, and no method in this class adds to it, so
 * getCount reports its current size of 0. getView inflates a row only when no recycled one is
 * given.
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

import java.util.ArrayList;
import java.util.List;

/**
 * The base groups of the add-group screen, one row each with the group's name. The screen hands
 * it no groups, so the list starts empty.
 */
public class AdapterAddGroupBase extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<GroupListResponse> list = new ArrayList<>();

    public AdapterAddGroupBase(Context context) {
        inflater = LayoutInflater.from(context);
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
        // The position serves as the id, so ids follow row order rather than the group itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row skips inflation, but its name is rewritten on every call, so it never
        // keeps the previous group's text.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_add_group_user, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_adapter_add_group_user_name)).setText(getItem(position).name);
        return convertView;
    }
}
