package com.obdetor.ylplatform.adapter;

import android.content.Context;

import com.obdetor.ylplatform.response.HomeFreeDataResponse;

import java.util.List;

/**
 * 我参与的不花钱: the free item rows without the edit icon (a joined item is not the user's to
 * edit).
 */
public class AdapterFreeItemJoin extends AdapterFreeItem {

    public AdapterFreeItemJoin(Context context, List<HomeFreeDataResponse> list) {
        super(context, list);
    }
}
