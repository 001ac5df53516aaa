package com.obdetor.ylplatform.adapter;

import android.content.Context;

import com.obdetor.ylplatform.response.UserResponse;

import java.util.List;

/**
 * 推荐好友: head and name of each recommended user, as the new users' rows (the list opens his page).
 */
public class AdapterRecommendItem extends AdapterNewItem {

    public AdapterRecommendItem(Context context, List<UserResponse> list) {
        super(context, list);
    }
}
