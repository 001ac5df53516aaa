package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.HomeFreeDataResponse;

import java.util.List;

/**
 * 不花钱 list rows (home free list, a merchant's deals, search, my free lists): the rows of
 * AdapterFreeItemMine without its edit icon, as public lists have no row action.
 */
public class AdapterFreeItem extends AdapterFreeItemMine {

    public AdapterFreeItem(Context context, List<HomeFreeDataResponse> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.iv_adapter_free_item_del).setVisibility(View.GONE);
        return view;
    }
}
