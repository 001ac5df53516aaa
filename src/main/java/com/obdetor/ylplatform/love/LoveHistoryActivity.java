/*
 * Shows a paged list of history entries from the loveHistory endpoint, with pull-to-refresh,
 * load-more, tap-to-retry on the empty view and reload from the error layout. onCreate builds the
 * views, then sends the user-info request and the first history request independently. Each
 * history request keeps the page it was sent for. A successful response replaces the list for page
 * 1 and appends to it for later pages. A failed one steps the shared page counter back through
 * restorePage, and tapping a row opens LoveDetailsActivity with that entry's user_id.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterLoveMan;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HistoryListResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览历史
 */
public class LoveHistoryActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private TextView tvEmpty;
    private XListView xListView;
    private AdapterLoveMan adapter;
    private List<HistoryListResponse.HistoryList> list;
    private LoadDataLayout loadDataLayout;
    /**
     * Starts true so the first load shows the full-screen loading state; refresh and load-more set
     * it false, and nothing here sets it back, so later loads only use the list's own indicators.
     */
    private boolean showLoadDataLayout = true;
    private UserInfoResponse obj;

    /**
     * One-based page counter shared by refresh, load-more and the retry paths; load-more advances
     * it before sending and restorePage rolls it back on failure.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist);
        initViews();
        getUserInfo();
        getHistory();
    }

    private void initViews() {
        setTitles("历史记录");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterLoveMan(this, list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled, so the first page can only come from onCreate, a refresh or a
        // retry.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view retries from the first page rather than the last page
                // requested.
                page = 1;
                getHistory();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getHistory();
            }
        });
    }

    //    获取列表l历史记录
    private void getHistory() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Captured so the callbacks compare against the page this request asked for, since page
        // can change while the request is in flight.
        final int requestPage = page;
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(requestPage));
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/love/loveHistory", map,
                HistoryListResponse.class, new JsonHttpRepSuccessListener<HistoryListResponse>() {
                    @Override
                    public void onRequestSuccess(HistoryListResponse obj, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // The page is the one the request was sent for; a load-more overtaken by a
                        // refresh or another load-more is dropped.
                        if (requestPage != 1 && requestPage != page) {
                            return;
                        }
                        // Page 1 replaces the list: a refresh after pages 1 and 2 clears both
                        // before adding the new first page.
                        if (requestPage == 1) {
                            list.clear();
                        }
                        Utils.onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                        // The empty view is attached only after a response, so tvEmpty can appear
                        // only when a loaded list is empty, not during the first load.
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                        // Both failure paths undo the load-more advance so the same page is asked
                        // for again next time.
                        restorePage(requestPage);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    restorePage(requestPage);
                });
    }

    /**
     * Rolls back only when the failed page is above 1 and still current: if page 3 fails while
     * page is 3, page becomes 2; if a refresh has meanwhile set page to 1, nothing changes.
     */
    private void restorePage(int requestPage) {
        if (requestPage > 1 && page == requestPage) {
            page = requestPage - 1;
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getHistory();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Advanced before the request; restorePage reverts it if the request fails.
        page = page + 1;
        getHistory();
    }

    //    获取个人信息
    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", map,
                UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse r, String describe) {
                        // Stores the profile response in obj; the failure paths only show a toast.
                        obj = r;
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(LoveHistoryActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveHistoryActivity.this, "网络开小差啦"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading through the parent's adapter rather than indexing list keeps the position right
        // if the list view adds header rows.
        HistoryListResponse.HistoryList item = (HistoryListResponse.HistoryList) parent
                .getItemAtPosition(position);
        startActivity(new Intent(this, LoveDetailsActivity.class).putExtra("id", item.user_id));
    }

}
