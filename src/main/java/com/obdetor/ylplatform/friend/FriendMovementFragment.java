/*
 * Lists friend activity entries taken from the deal list of FriendPageActivity's static instance
 * rather than loaded by a request of its own. The view is built once; initView sets up the list
 * without pull-to-refresh or load-more and calls freshData, which copies the current entries into
 * the adapter's list. freshData is public, so the list can be refreshed from outside when that
 * data changes. Tapping an entry opens the official-activity details when its deal_type is "0",
 * the regular details for any other non-null type, and nothing when the type is null.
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
import com.obdetor.ylplatform.adapter.AdapterMovementPrivate;
import com.obdetor.ylplatform.home.MovementDetailsActivity;
import com.obdetor.ylplatform.home.OfficialMovementDetailsActivity;
import com.obdetor.ylplatform.response.HomeRecommendDataResponse;
import com.obdetor.ylplatform.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 朋友动态
 *
 */
public class FriendMovementFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Root view kept so later onCreateView calls return the same views without rebuilding the
     * list.
     */
    private View view;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private List<HomeRecommendDataResponse> list;
    private AdapterMovementPrivate adapterMovementPrivate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        adapterMovementPrivate = new AdapterMovementPrivate(activity, list);
        // Pull-to-refresh and load-more are both off, so the list changes only when freshData
        // runs.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setAdapter(adapterMovementPrivate);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        // 刷新数据
        freshData();
    }

    /**
     * 刷新数据
     */
    public void freshData() {
        try {
            // There is no loading phase, so the success state is set before the data is copied.
            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
            list.clear();
            // Reads the deal list through FriendPageActivity's static instance; if that instance
            // or its data is missing, the exception is caught and printed.
            list.addAll(FriendPageActivity.instance.data.deal);
            adapterMovementPrivate.notifyDataSetChanged();
            // Set after the data so that an empty deal list shows the empty view instead of a
            // blank list.
            xListView.setEmptyView(view.findViewById(R.id.empty));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomeRecommendDataResponse dealData = (HomeRecommendDataResponse) parent
                .getItemAtPosition(position);
        //动态类型为空时不处理
        if (dealData.deal_type == null) {
            return;
        }
        // deal_type is compared as a string; "0" goes to the official-activity screen together
        // with the deal id and company, and any other value goes to the regular details screen
        // with the id alone.
        if (dealData.deal_type.equals("0")) {//官方活动
            Bundle bundle = new Bundle();
            bundle.putString("mid", dealData.deal_id);
            // deal_company must implement Serializable, or this cast throws.
            bundle.putSerializable("merchant", (Serializable) dealData.deal_company);
            startActivity(new Intent(activity,
                    OfficialMovementDetailsActivity.class).putExtras(
                    bundle));
        } else {
            startActivity(new Intent(activity, MovementDetailsActivity.class).putExtra("mid", dealData.deal_id));
        }
    }
}
