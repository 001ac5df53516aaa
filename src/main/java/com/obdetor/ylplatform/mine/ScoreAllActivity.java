/*
 * Lists the user's point records with pull-to-refresh and paging against the same endpoint as the
 * score summary screen. getMyScoreData posts the current page and token. On success it passes the
 * record count to Utils.onLoad, clears the shared list only for page 1, appends every record and
 * notifies the adapter. onRefresh resets page to 1 and onLoadMore increments it, and both switch
 * off the full-screen loading state. Failures call Utils.onLoad with false and put LoadDataLayout
 * into the error or no-network state. Its reload, like a tap on the empty view, repeats the
 * request for the current page.
 */
package com.obdetor.ylplatform.mine;

import android.os.Bundle;
import android.view.View;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterScore;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.ScoreResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分记录页
 */
public class ScoreAllActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView xListView;

    private LoadDataLayout loadDataLayout;

    private List<ScoreResponse> list;
    private AdapterScore adapterScore;

    /**
     * The page requested next: onRefresh resets it to 1 and onLoadMore increments it. A value of 1
     * decides whether a response replaces or extends the list.
     */
    private int page = 1;
    /**
     * Starts true, so the first load covers the screen. It is set false by either pull gesture and
     * never set back, so later reloads from the error layout also skip the loading state.
     */
    private boolean showLoadDataLayout = true;// 是否显示加载

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        initView();
        getMyScoreData();
    }

    private void initView() {
        setTitles("我的积分");
        xListView = (XListView) findViewById(R.id.lv_list_item);
        xListView.setTempView(false);
        list = new ArrayList<>();
        adapterScore = new AdapterScore(this, list);
        xListView.setAdapter(adapterScore);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMyScoreData();
            }
        });
        // Tapping the empty placeholder repeats the request for the current page.
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyScoreData();
            }
        });
    }

    /**
     * 获取个人中心积分列表数据
     */
    public void getMyScoreData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, ScoreAllActivity.this, "https://api.example/mapi/index.php?act=uc_account&act_2=account_point", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String data, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray array = jsonObject.getJSONArray("data");
                    int length = array.length();
                    // Receives the number of records just returned. The success path passes true,
                    // and every failure path passes false with 0.
                    Utils.onLoad(true, length, xListView);
                    // With page 1 (first load or refresh) old rows are dropped. After two loads of
                    // 10 rows, a refresh leaves only the 10 new rows, while a load-more keeps 20
                    // and appends.
                    if (page == 1) {
                        list.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject job = array.getJSONObject(i);
                        ScoreResponse response = new Gson().fromJson(job.toString().trim(), ScoreResponse.class);
                        list.add(response);
                    }
                    adapterScore.notifyDataSetChanged();
                    // The empty view is attached only after a successful response, so the
                    // placeholder is not shown while the first load is still running.
                    xListView.setEmptyView(findViewById(R.id.empty));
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
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh keeps the full-screen layout hidden and restarts from page 1, so the
        // response replaces the list.
        showLoadDataLayout = false;
        page = 1;
        getMyScoreData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page is advanced before the request and stays advanced if the request fails.
        page++;
        getMyScoreData();
    }

}
