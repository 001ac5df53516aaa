/*
 * Loads a paged list of BusinessList rows into a pull-to-refresh XListView that has a header row
 * with an avatar, a title, a number and a total count. page and showLoadDataLayout are shared
 * state: onRefresh sets page to 1, onLoadMore advances it, and both then call getBusinessListData,
 * which clears the list only for page 1 and otherwise appends. The full-screen LOADING state
 * appears only until the first pull gesture. Later loads show just the list's own indicator. The
 * header's avatar and number come from the intent extras, and its title and count come from each
 * response.
 */
package com.obdetor.ylplatform.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterBusinessList;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.BusinessListResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessListActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView xListView;
    private List<BusinessListResponse.BusinessList> list;
    private AdapterBusinessList adapterBusinessList;
    /**
     * 1-based page number sent with each request; page 1 replaces the list, higher pages append to
     * it.
     */
    private int page = 1;
    private LoadDataLayout loadDataLayout;
    private CircularImage ciHead;
    private TextView tvName, tvUp, tvNum;
    /**
     * onRefresh and onLoadMore set this to false and nothing sets it back to true, so once the
     * user has pulled, later calls from the reload listener or the empty view also skip the
     * LOADING status.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        initView();
        getBusinessListData();
    }

    private void initView() {
        setTitles("推荐商家列表");
        xListView = (XListView) findViewById(R.id.lv_msg_list);
        xListView.setTempView(false);
        View headView = getLayoutInflater().inflate(R.layout.view_business_list_head, null);
        ciHead = (CircularImage) headView.findViewById(R.id.ci_business_list_head_head);
        tvName = (TextView) headView.findViewById(R.id.tv_business_list_head_name);
        tvUp = (TextView) headView.findViewById(R.id.tv_business_list_head_up);
        tvNum = (TextView) headView.findViewById(R.id.tv_business_list_head_num);
        list = new ArrayList<>();
        adapterBusinessList = new AdapterBusinessList(this, list);
        // The header is added before setAdapter, which is the order older ListView versions
        // require for addHeaderView.
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapterBusinessList);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);// 设置是否可以下拉刷新
        xListView.setPullLoadEnable(false);// 设置是否可以上拉加载

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int i) {
                getBusinessListData();
            }
        });
        // The empty placeholder also works as a retry that repeats the request for the current
        // page value.
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBusinessListData();
            }
        });
    }

    public void getBusinessListData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, this, "https://www.app-server.example/mapi/index.php?act=uc_index&act_2=tuijain_team", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String s, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    BusinessListResponse response = new Gson().fromJson(s, BusinessListResponse.class);
                    // Header content is rewritten on every successful page; avatar and number come
                    // from the "head" and "num" extras, not from the response.
                    Utils.showImage(BusinessListActivity.this, getIntent().getStringExtra("head"), R.drawable.default_head, ciHead);
                    tvName.setText("称号：" + response.title);
                    tvUp.setText("工号：" + getIntent().getStringExtra("num"));
                    // The count shown is the response's total_page field.
                    tvNum.setText("共推荐商家数：" + response.total_page + "家");
                    Utils.onLoad(true, response.data.size(), xListView);
                    // Example: after onRefresh page is 1, so old rows are dropped before the new
                    // ones are added; after two onLoadMore calls page is 3, and its rows are
                    // appended below those of pages 1 and 2.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(response.data);
                    adapterBusinessList.notifyDataSetChanged();
                    // The empty view is attached only after a response, so the placeholder cannot
                    // appear while the first request is still pending, because AdapterView shows
                    // it whenever the adapter is empty.
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                // Both failure paths finish the list's pull state with a zero count before
                // switching the layout, to ERROR here or to NO_NETWORK below.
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
        page = 1;
        getBusinessListData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page number is advanced before the request and is not rolled back on failure, so if
        // page N fails, a retry through the reload listener or the empty view asks for page N
        // again.
        page++;
        getBusinessListData();
    }
}
