package com.obdetor.ylplatform.adapter;

import android.content.Context;

import com.obdetor.ylplatform.response.HomeRecommendDataResponse;

import java.util.List;

/**
 * 我参与的活动: the activity rows without the edit icon (a joined activity is not the user's to
 * edit).
 */
public class AdapterMovementJoin extends AdapterMovementPrivate {

    public AdapterMovementJoin(Context context, List<HomeRecommendDataResponse> list) {
        super(context, list);
    }
}
