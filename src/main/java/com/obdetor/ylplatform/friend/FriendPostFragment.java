/*
 * Lists the viewed profile's posts, taken from the dynamic list inside the data that
 * FriendPageActivity has already loaded. It makes no request of its own, and pulling is turned
 * off. freshData copies that list into the adapter; it runs when the view is first built and again
 * each time the page shows this tab. Tapping a row opens ShowTimeDetailsActivity with that item.
 */
package com.obdetor.ylplatform.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterHomeItem;
import com.obdetor.ylplatform.home.ShowTimeDetailsActivity;
import com.obdetor.ylplatform.response.ShowTimeDataResponse;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class FriendPostFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private XListView xListView;
    private List<ShowTimeDataResponse> list;
    private AdapterHomeItem adapterHomeItem;
    private LoadDataLayout loadDataLayout;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept, so a later onCreateView returns the same view
        // and rows without reloading.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_private, null);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.lv_movement_private_item);
        xListView.setTempView(false);
        list = new ArrayList<>();
        adapterHomeItem = new AdapterHomeItem(activity, list);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setAdapter(adapterHomeItem);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        freshData();
    }

    /**
     * Replaces the adapter's rows with instance.data.dynamic. If the page instance or its data is
     * null, the exception is only printed and no rows are shown.
     */
    public void freshData() {
        try {
            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
            list.clear();
            list.addAll(FriendPageActivity.instance.data.dynamic);
            adapterHomeItem.notifyDataSetChanged();
            xListView.setEmptyView(view.findViewById(R.id.empty));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading the item through the parent keeps positions correct if the list view puts header
        // rows in front of the adapter's items.
        ShowTimeDataResponse response = (ShowTimeDataResponse) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", response);
        startActivity(new Intent(activity, ShowTimeDetailsActivity.class).putExtras(bundle));
    }
}
