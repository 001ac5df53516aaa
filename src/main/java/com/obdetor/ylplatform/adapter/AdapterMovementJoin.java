package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.HomeRecommendDataResponse;

import java.util.List;

/**
 * 我参与的活动: the rows of the user's own activities, without their edit icon (a joined activity
 * is not the user's to edit).
 */
public class AdapterMovementJoin extends AdapterMovementPrivateMine {

    public AdapterMovementJoin(Context context, List<HomeRecommendDataResponse> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.iv_adapter_movement_del).setVisibility(View.GONE);
        return view;
    }
}
