/*
 * Shows a pull-to-refresh list of entries fetched page by page from the join_project endpoint, and
 * opens a details screen when one is tapped. onCreateView inflates and wires the list once, then
 * getMyJoinData posts the page number and stored token and fills the shared list that
 * AdapterMovementJoin draws from. onRefresh and onLoadMore only change page and showLoadDataLayout
 * before calling getMyJoinData again, so the response handler decides by page whether to replace
 * or append. The LoadDataLayout status follows each request: LOADING on start, then SUCCESS, ERROR
 * or NO_NETWORK.
 */
package com.obdetor.ylplatform.mine;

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
import com.obdetor.ylplatform.adapter.AdapterMovementJoin;
import com.obdetor.ylplatform.home.MovementDetailsActivity;
import com.obdetor.ylplatform.home.OfficialMovementDetailsActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeRecommendDataResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMovementJoinFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * Page sent to the server; 1 means the next successful response replaces the list, and any
     * higher value appends to it.
     */
    private int page = 1;
    /**
     * True only until the first pull gesture; once onRefresh or onLoadMore sets it false it is
     * never reset, so later requests, reloads included, skip the full-screen LOADING state.
     */
    private boolean showLoadDataLayout = true;
    private List<HomeRecommendDataResponse> list;
    private AdapterMovementJoin adapterMovementJoin;
    private XListView xListView;
    private View view;
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so if the fragment's view is created again the
        // same view is returned and no second request is made.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_private, null);
            initView(view);
            getMyJoinData();
        }
        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.lv_movement_private_item);
        xListView.setTempView(false);
        list = new ArrayList<>();
        // The adapter holds this same list instance, so the response handler changes list in place
        // and then notifies the adapter instead of building a new one.
        adapterMovementJoin = new AdapterMovementJoin(activity, list);
        xListView.setAdapter(adapterMovementJoin);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more is off while pull-to-refresh stays on.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        // Retrying from the error or no-network screen re-sends whatever page is current.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMyJoinData();
            }
        });

        view.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyJoinData();
            }
        });
    }

    public void getMyJoinData() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("token", preferences.getToken());
        params.put("deal_type", "1");
        AsynHttpRequest.httpPost(false, activity, "https://www.platform.example/mapi/index.php?act=uc_index&act_2=join_project", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String result, String describe) {
                try {
                    // SUCCESS is set before parsing; if the JSON or Gson step throws, the catch
                    // below switches the status to ERROR.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("data");
                    HomeRecommendDataResponse response;
                    int length = array.length();
                    // The raw item count is handed to Utils.onLoad before the list changes.
                    Utils.onLoad(true, length, xListView);
                    // Example: after onLoadMore moves page to 2, a response of 10 items is
                    // appended to the rows already shown; only page 1 clears them first.
                    if (page == 1)
                        list.clear();
                    JSONObject jsonObject;
                    for (int i = 0; i < length; i++) {
                        jsonObject = array.getJSONObject(i);
                        // Each array element is turned back into a JSON string and parsed by Gson
                        // into one HomeRecommendDataResponse.
                        response = new Gson().fromJson(jsonObject.toString().trim(), HomeRecommendDataResponse.class);
                        list.add(response);
                    }
                    adapterMovementJoin.notifyDataSetChanged();
                    // The empty view is attached only after a successful response, so it can
                    // appear only once data has been loaded at least once.
                    xListView.setEmptyView(view.findViewById(R.id.empty));
                } catch (Exception e) {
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
                // Transport failures show NO_NETWORK, while onRequestFail above and parse errors
                // show ERROR.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomeRecommendDataResponse response = (HomeRecommendDataResponse) parent.getItemAtPosition(position);
        // Items without a deal_type open nothing.
        if (response.deal_type == null) {
            return;
        }
        // Type "0" opens the official details screen with the id and the company object; every
        // other value opens the ordinary details screen with just the id.
        if (response.deal_type.equals("0")) {//0为官方项目
            Bundle bundle = new Bundle();
            bundle.putString("mid", response.deal_id);
            // The cast needs deal_company's runtime type to be Serializable, otherwise a
            // ClassCastException is thrown here.
            bundle.putSerializable("merchant", (Serializable) response.deal_company);
            startActivity(new Intent(activity, OfficialMovementDetailsActivity.class).putExtras(bundle));
        } else {
            startActivity(new Intent(activity, MovementDetailsActivity.class).putExtra("mid", response.deal_id));
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Resetting to page 1 makes the success handler clear the list before adding the fresh
        // results.
        page = 1;
        getMyJoinData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // page is increased before the request, so the response is appended to the existing rows.
        page++;
        getMyJoinData();
    }
}
