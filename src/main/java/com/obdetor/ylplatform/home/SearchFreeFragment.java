/*
 * Shows the company entries of the current search result as a clickable list and opens
 * FreeDetailsActivity for the tapped entry. The view is inflated once, and initView wires the
 * list, adapter and click listener before the first freshData fills them from
 * SearchActivity.instance.searchResultResponse. freshData is public, so the tab host can reload an
 * existing instance.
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
import com.obdetor.ylplatform.adapter.AdapterFreeItem;
import com.obdetor.ylplatform.response.HomeFreeDataResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchFreeFragment extends BaseFragment implements AdapterView.OnItemClickListener
{

    private View view;
    private ListView listView;

    private List<HomeFreeDataResponse> list;
    private AdapterFreeItem adapterFreeItem;

    @Override
    public void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2)
    {
        // Inflating only while view is null keeps one view, list and adapter for the fragment's
        // life, so initView and its first load run once.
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
        list = new ArrayList<HomeFreeDataResponse>();
        adapterFreeItem = new AdapterFreeItem(activity, list);
        listView.setAdapter(adapterFreeItem);
        listView.setOnItemClickListener(this);
        freshData();
    }

    public void freshData()
    {
        try
        {
            // Clearing before copying means a failed copy leaves an empty list rather than the
            // previous search's entries.
            list.clear();
            list.addAll(SearchActivity.instance.searchResultResponse.company_data);
            adapterFreeItem.notifyDataSetChanged();
            // setEmptyView is only reached when the copy succeeds.
            listView.setEmptyView(view.findViewById(R.id.empty));
        } catch (Exception e)
        {
            e.printStackTrace();
            // The null check covers a call made before initView has created the adapter, when
            // list.clear() itself already threw.
            if (adapterFreeItem != null)
            {
                adapterFreeItem.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        HomeFreeDataResponse freeDataResponse = (HomeFreeDataResponse) parent.getItemAtPosition(position);
        startActivity(new Intent(activity, FreeDetailsActivity.class).putExtra("mid", freeDataResponse.deal_id));
    }
}
