/*
 * Lists the deal entries of the current search result and sends a tap to one of two detail
 * screens, chosen by the entry's deal_type. The view is inflated and initView run once. freshData
 * then copies deal_data from SearchActivity.instance.searchResultResponse into the adapter's list,
 * and the tab host calls it again on an existing instance.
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
import com.obdetor.ylplatform.adapter.AdapterMovementPrivate;
import com.obdetor.ylplatform.response.HomeRecommendDataResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchMovementFragment extends BaseFragment implements AdapterView.OnItemClickListener
{

    private View view;
    private ListView listView;

    private List<HomeRecommendDataResponse> list;
    private AdapterMovementPrivate adapterMovementPrivate;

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
        list = new ArrayList<HomeRecommendDataResponse>();
        adapterMovementPrivate = new AdapterMovementPrivate(activity, list);
        listView.setAdapter(adapterMovementPrivate);
        listView.setOnItemClickListener(this);
        freshData();
    }


    public void freshData()
    {
        try
        {
            list.clear();
            // The inner try isolates the copy. When the shared result or its deal_data is missing,
            // the list stays cleared, and the adapter refresh and empty view still run to show the
            // empty state.
            try
            {
                list.addAll(SearchActivity.instance.searchResultResponse.deal_data);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            adapterMovementPrivate.notifyDataSetChanged();
            listView.setEmptyView(view.findViewById(R.id.empty));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        HomeRecommendDataResponse marketData = (HomeRecommendDataResponse) parent.getItemAtPosition(position);
        // An entry with no deal_type is ignored and the tap opens nothing.
        if (marketData.deal_type == null)
            return;
        // A deal_type of "0" opens OfficialMovementDetailsActivity with the id under "mid" and
        // deal_company under "merchant". Any other value, such as "1", opens
        // MovementDetailsActivity with only "mid".
        if (marketData.deal_type.equals("0"))
        {
            Bundle bundle = new Bundle();
            bundle.putString("mid", marketData.deal_id);
            bundle.putSerializable("merchant", (Serializable) marketData.deal_company);
            startActivity(new Intent(activity, OfficialMovementDetailsActivity.class).putExtras(bundle));
        }
        else
        {
            startActivity(new Intent(activity, MovementDetailsActivity.class).putExtra("mid", marketData.deal_id));
        }
    }
}
