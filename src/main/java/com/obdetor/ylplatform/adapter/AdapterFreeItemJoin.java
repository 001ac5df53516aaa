package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.HomeFreeDataResponse;

import java.util.List;

/**
 * 我参与的不花钱: the rows of the user's own free items, without their edit icon (a joined item is
 * not the user's to edit).
 */
public class AdapterFreeItemJoin extends AdapterFreeItemMine {

    public AdapterFreeItemJoin(Context context, List<HomeFreeDataResponse> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.iv_adapter_free_item_del).setVisibility(View.GONE);
        return view;
    }
}
