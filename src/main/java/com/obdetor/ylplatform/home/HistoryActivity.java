/*
 * Shows the user's paged browse history as a pull list: getHistory posts the current page and
 * either replaces the list (page 1) or appends to it, and the adapter redraws from that shared
 * list. Pull-to-refresh, the empty-view tap and the error reload reset page to 1, load-more
 * increments it, and a row tap opens TeacherDetailsActivity with that entry's user_id.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterHomeTeacher2;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.SearchResultResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;
    private XListView xListView;
    private AdapterHomeTeacher2 adapter;
    private List<SearchResultResponse.SearchResult> list;
    /**
     * True only until the first pull or load-more, after which no path sets it back, so later
     * reloads skip the full-screen loading state.
     */
    private boolean showLoadDataLayout = true;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist);
        initView();
        getHistory();
    }

    private void initView() {
        setTitles("历史");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterHomeTeacher2(this, list);
        xListView.setDivider(new ColorDrawable(0xfff4f5f7));
        xListView.setDividerHeight(Utils.dp2px(this, 5));
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; after each reply Utils.onLoad is given the number of items
        // returned.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        //空布局
        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getHistory();
            }
        });
        //加载
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getHistory();
            }
        });
    }

    private void getHistory() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);//加载中
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/consult/browseHistory", map,
                SearchResultResponse.class, new JsonHttpRepSuccessListener<SearchResultResponse>() {
                    @Override
                    public void onRequestSuccess(SearchResultResponse obj, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Page 1 replaces the list and later pages append, so page 2's items
                        // follow page 1's.
                        if (page == 1) {
                            list.clear();
                        }
                        Utils.onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                        // The empty view is attached only after a reply, so it does not show while
                        // the first request is still loading.
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResultResponse.SearchResult bean = (SearchResultResponse.SearchResult) parent.getItemAtPosition(position);
        // Positions with no item behind them, where getItemAtPosition returns null, are ignored.
        if (bean != null) {
            startActivity(new Intent(this, TeacherDetailsActivity.class)
                    .putExtra("teacherId", bean.user_id));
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
        page++;
        getHistory();
    }
}
