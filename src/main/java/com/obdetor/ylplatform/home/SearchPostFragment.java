/*
 * Lists the dynamic_data posts of the current search result and opens ShowTimeDetailsActivity for
 * the tapped post. The view and adapter are built once. freshData reloads the list from
 * SearchActivity.instance.searchResultResponse and is also called by the tab host on an existing
 * instance.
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
import com.obdetor.ylplatform.adapter.AdapterHomeItem;
import com.obdetor.ylplatform.response.ShowTimeDataResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchPostFragment extends BaseFragment implements AdapterView.OnItemClickListener
{

    private View view;
    private ListView listView;

    private List<ShowTimeDataResponse> list;
    private AdapterHomeItem adapterHomeItem;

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
        list = new ArrayList<ShowTimeDataResponse>();
        adapterHomeItem = new AdapterHomeItem(activity, list);
        listView.setAdapter(adapterHomeItem);
        listView.setOnItemClickListener(this);
        freshData();
    }

    public void freshData()
    {
        try
        {
            // Emptying the list, notifying the adapter and attaching the empty view all happen
            // before the shared result is read. If reading dynamic_data throws, the screen already
            // shows the empty state instead of stale posts.
            list.clear();
            adapterHomeItem.notifyDataSetChanged();
            listView.setEmptyView(view.findViewById(R.id.empty));
            list.addAll(SearchActivity.instance.searchResultResponse.dynamic_data);
            // A second notify is needed because the list changed again after the first one.
            adapterHomeItem.notifyDataSetChanged();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ShowTimeDataResponse dataResponse = (ShowTimeDataResponse) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        // The whole post object goes under "data"; putSerializable accepts it only because
        // ShowTimeDataResponse is Serializable.
        bundle.putSerializable("data", dataResponse);
        startActivity(new Intent(activity, ShowTimeDetailsActivity.class).putExtras(bundle));
    }
}
