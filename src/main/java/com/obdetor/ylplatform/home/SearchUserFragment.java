/*
 * Lists the users in the current search result and opens FriendPageActivity for the tapped user,
 * passing user_id under "uid". The view, list and adapter are built once. freshData copies
 * user_data from SearchActivity.instance.searchResultResponse, both on the first load and on later
 * calls from the tab host.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterRecommendItem;
import com.obdetor.ylplatform.friend.FriendPageActivity;
import com.obdetor.ylplatform.response.UserResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends BaseFragment implements AdapterView.OnItemClickListener
{

    private View view;
    private ListView listView;

    /**
     * Public, unlike the other fragments' lists. It is the list handed to the adapter, so outside
     * changes need an adapter notify to be seen.
     */
    public List<UserResponse> list;
    private AdapterRecommendItem adapterRecommendItem;

    @Override
    public void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2)
    {
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_search, null);
            initView(view);
        }
        return view;
    }

    private void initView(View view)
    {
        listView = (ListView) view.findViewById(R.id.lv_search_item);
        list = new ArrayList<UserResponse>();
        adapterRecommendItem = new AdapterRecommendItem(activity, list);
        listView.setAdapter(adapterRecommendItem);
        listView.setOnItemClickListener(this);
        freshData();
    }

    public void freshData()
    {
        try
        {
            // Clearing first means a failed copy, such as when the shared result or its user_data
            // is missing, leaves the list empty rather than holding the previous search.
            list.clear();
            list.addAll(SearchActivity.instance.searchResultResponse.user_data);
            adapterRecommendItem.notifyDataSetChanged();
            listView.setEmptyView(view.findViewById(R.id.empty));
        }catch (Exception e)
        {
            e.printStackTrace();
            // The adapter is null if freshData runs before initView, in which case list.clear()
            // itself threw; otherwise the notify shows the emptied list.
            if (adapterRecommendItem != null)
            {
                adapterRecommendItem.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        UserResponse userResponse = (UserResponse) parent.getItemAtPosition(position);
        startActivity(new Intent(activity, FriendPageActivity.class).putExtra("uid", userResponse.user_id));
    }
}
