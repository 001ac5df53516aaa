/*
 * Fetches entries with deal_type 2 from the add_project endpoint page by page and shows them
 * through AdapterFreeItem. The page field tracks the page to request: refresh sets it to 1 so the
 * reply replaces the rows, while load-more raises it so the reply is appended. The root view is
 * stored in a field, so a repeated onCreateView returns it without inflating or fetching again.
 * LoadDataLayout ends each request in a success, error or no-network state. A tap opens
 * JoinCheckActivity with the entry's deal_id as "id" and a fixed "type" of "2".
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterFreeItem;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeFreeDataResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFreeFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView xListView;
    private List<HomeFreeDataResponse> list;
    private AdapterFreeItem adapterFreeItem;
    private LoadDataLayout loadDataLayout;
    private int page = 1;
    /**
     * Cleared by the first refresh or load-more and never set again, so LOADING appears only for
     * requests made before any pull gesture.
     */
    private boolean showLoadDataLayout = true;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, list setup and the first request happen once per fragment instance; later
        // calls hand back the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_private, null);
            initView(view);
            getMyPublishData();
        }
        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.lv_movement_private_item);
        xListView.setTempView(false);
        list = new ArrayList<>();
        adapterFreeItem = new AdapterFreeItem(activity, list);
        xListView.setAdapter(adapterFreeItem);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Pull-to-refresh is on, and load-more starts off.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMyPublishData();
            }
        });
        // Tapping the empty view repeats the request for the current page.
        view.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyPublishData();
            }
        });
    }

    /**
     * Every outcome ends with a LoadDataLayout status; the HTTP failure paths and the
     * parse-failure catch also call Utils.onLoad with false and 0.
     */
    public void getMyPublishData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("token", preferences.getToken());
        params.put("deal_type", "2");
        AsynHttpRequest.httpPost(false, activity, "https://www.platform.example/mapi/index.php?act=uc_index&act_2=add_project", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String result, String describe) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int length = jsonArray.length();
                    Utils.onLoad(true, length, xListView);
                    // Only a page 1 reply drops the old rows. For page 2 and later, the new
                    // entries follow the existing ones; for example, 10 rows plus a 4-entry page 2
                    // gives 14.
                    if (page == 1) {
                        list.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Gson gson = new Gson();
                        HomeFreeDataResponse response = gson.fromJson(obj.toString().trim(), HomeFreeDataResponse.class);
                        list.add(response);
                    }
                    adapterFreeItem.notifyDataSetChanged();
                    // Setting the empty view after the rows are in means an empty reply, not an
                    // unfinished load, reveals it.
                    xListView.setEmptyView(view.findViewById(R.id.empty));
                } catch (Exception e) {
                    // A reply that is not JSON or lacks a "data" array lands here and is shown as
                    // ERROR.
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
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Resetting to 1 makes the reply replace the list rather than append to it.
        page = 1;
        getMyPublishData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Incremented before the call so the request asks for the following page.
        page++;
        getMyPublishData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomeFreeDataResponse item = (HomeFreeDataResponse) parent.getItemAtPosition(position);
        // Opens the check screen keyed by the row's deal_id rather than its list position, with
        // the type always "2".
        startActivity(new Intent(activity, JoinCheckActivity.class).putExtra("id", item.deal_id).putExtra("type", "2"));
    }
}
