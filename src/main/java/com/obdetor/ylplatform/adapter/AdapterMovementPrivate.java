package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.HomeRecommendDataResponse;

import java.util.List;

/**
 * 活动 list rows (home recommend, private activities, a friend's activities, search): the rows of
 * AdapterMovementPrivateMine without its edit icon, as public lists have no row action.
 */
public class AdapterMovementPrivate extends AdapterMovementPrivateMine {

    public AdapterMovementPrivate(Context context, List<HomeRecommendDataResponse> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.iv_adapter_movement_del).setVisibility(View.GONE);
        return view;
    }
}
