/*
 * Shows a paged feed of showcase posts under a fixed header and opens ShowTimeDetailsActivity for
 * the tapped post. onCreateView inflates the layout and starts the first load only once, then
 * returns the cached view on later calls. As in the detail screen, page and showLoadDataLayout are
 * shared by refresh, load-more and reload: page 1 replaces the rows, higher pages append, and the
 * full-screen loading state shows only until the first refresh or load-more.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterHomeItem;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.ShowTimeDataResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowTimeFragment extends BaseFragment implements OnBannerListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Kept across onCreateView calls, so the list and its data survive when the fragment's view is
     * rebuilt.
     */
    private View view;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private List<ShowTimeDataResponse> list;
    private AdapterHomeItem adapterHomeItem;
    private int page = 1;
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and loads; later calls return the same view without
        // fetching again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_private, null);
            initView(view);
            getShowTimeData();
        }
        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.lv_movement_private_item);
        View head = getLayoutInflater().inflate(R.layout.view_home_show_time_head, null);

        list = new ArrayList<>();
        adapterHomeItem = new AdapterHomeItem(activity, list);
        xListView.addHeaderView(head);
        xListView.setAdapter(adapterHomeItem);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts off; Utils.onLoad receives each page's row count after a load.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int currentStatus) {
                getShowTimeData();
            }
        });
    }

    /**
     * Fetches the feed page given by page and fills the shared list.
     */
    public void getShowTimeData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        AsynHttpRequest.httpPost(
                false,
                activity,
                "https://www.app.example/mapi/index.php?act=deals&act_2=dynamic",
                params, new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String s, String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            JSONObject resultObject = new JSONObject(s);
                            JSONArray jsonArray = resultObject.getJSONArray("data");
                            int length = jsonArray.length();
                            Utils.onLoad(true, length, xListView);
                            // Page 1 replaces the rows and later pages append. For example, a
                            // refresh that returns 10 posts followed by a load-more of 10 leaves
                            // 20.
                            if (page == 1) {
                                list.clear();
                            }
                            for (int i = 0; i < length; i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                Gson gson = new Gson();
                                ShowTimeDataResponse showTimeDataResponse = gson.fromJson(item
                                        .toString().trim(), ShowTimeDataResponse.class);
                                list.add(showTimeDataResponse);
                            }
                            adapterHomeItem.notifyDataSetChanged();
                        } catch (Exception e) {
                            // A parse error after a good response resets the list state and shows
                            // the error state with reload.
                            e.printStackTrace();
                            Utils.onLoad(false, 0, xListView);
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.onLoad(false, 0, xListView);
                        // Any transport-level failure shows the no-network state.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows have no data item, so a tap on the header returns null and is ignored. A
        // post is passed under "data", the key ShowTimeDetailsActivity reads.
        ShowTimeDataResponse showTimeDataResponse = (ShowTimeDataResponse) parent.getItemAtPosition(position);
        if (showTimeDataResponse != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", showTimeDataResponse);
            startActivity(new Intent(activity, ShowTimeDetailsActivity.class).putExtras(bundle));
        }
    }

    @Override
    public void onRefresh() {
        // Refresh starts from page 1 without the full-screen loading state.
        showLoadDataLayout = false;
        page = 1;
        getShowTimeData();
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page, which the success handler appends.
        showLoadDataLayout = false;
        page++;
        getShowTimeData();
    }
}
