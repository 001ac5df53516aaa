/*
 * Lets the user search counselors by keyword and shows their saved search history as tappable
 * labels. onCreate builds the views and then loads history, but only when a login token exists. A
 * successful history reply shows the labels newest-first, and tapping one runs a search for that
 * word. Searches start from the submit button, the keyboard's search action, a history label, pull
 * refresh or load more. Every one of them goes through getSearchResult, which reads the shared
 * page and keyStr fields and replaces or extends teachersList. The clear icon asks for
 * confirmation before the stored history is cleared.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterHomeTeacher2;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.SearchHistoryResponse;
import com.obdetor.ylplatform.response.SearchResultResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.LineBreakLayout;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索咨询师
 */

public class SearchActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private RelativeLayout layoutClear;
    private LineBreakLayout lblHistory;
    private EditText etInput;
    private XListView xListView;
    private TextView tvEmpty;
    private ConfirmDialog confirmDialog;
    private AdapterHomeTeacher2 adapter;
    /**
     * Rows behind the adapter; cleared when a page 1 reply arrives and appended to for later
     * pages.
     */
    private List<SearchResultResponse.SearchResult> teachersList;
    private List<SearchHistoryResponse.SearchHistory> historyList;
    /**
     * Shared by every search trigger; the submit button, the keyboard action, the empty view and
     * refresh set it to 1, and load more adds one.
     */
    private int page = 1;
    /**
     * Last keyword searched; refresh and load more reuse it without reading the input box again.
     */
    private String keyStr;
    /**
     * Points to the live activity between onCreate and onDestroy so other code can reach it
     * without holding a reference.
     */
    public static SearchActivity instance;
    /**
     * Most recent successful search reply, overwritten on each success.
     */
    public SearchResultResponse searchResultResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        instance = this;
        setContentView(R.layout.activity_search);
        initView();
        getSearchHistory();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points to this activity, so destroying an older instance
        // after a newer one was created keeps the newer reference.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    private void initView() {
        setTitles("搜索");
        etInput = findViewById(R.id.et_search_input);
        // Passing this works because the activity, through BaseActivity, is a
        // View.OnClickListener; the ids are routed in onClick below.
        findViewById(R.id.tv_search_submit).setOnClickListener(this);
        layoutClear = findViewById(R.id.layout_search_clear);
        //搜索历史记录
        historyList = new ArrayList<>();
        lblHistory = findViewById(R.id.lbl_search_history);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1;
                    keyStr = etInput.getText().toString();
                    getSearchResult();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.iv_search_clear).setOnClickListener(this);
        xListView = findViewById(R.id.xlv_search_list);
        teachersList = new ArrayList<>();
        adapter = new AdapterHomeTeacher2(this, teachersList);
        xListView.setDivider(new ColorDrawable(0xfff4f5f7));
        xListView.setDividerHeight(Utils.dp2px(this, 5));
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getSearchResult();
            }
        });
    }

    /**
     * 搜索历史记录
     */
    private void getSearchHistory() {
        // Guests get no history request and both history views stay hidden, but they can still
        // search.
        if (Utils.isEmpty(preferences.getToken())) {
            layoutClear.setVisibility(View.GONE);
            lblHistory.setVisibility(View.GONE);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("user_id", preferences.getUserId());

            AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/searchHistory", map, SearchHistoryResponse.class, new JsonHttpRepSuccessListener<SearchHistoryResponse>() {
                @Override
                public void onRequestSuccess(SearchHistoryResponse obj, String describe) {
                    // The reply is added to what historyList already holds and then reversed in
                    // place, so a reply of [a, b, c] displays as c, b, a.
                    historyList.addAll(obj.data);
                    if (historyList.size() > 0) {
                        layoutClear.setVisibility(View.VISIBLE);
                        lblHistory.setVisibility(View.VISIBLE);
                        Collections.reverse(historyList);
                        lblHistory.setHistoryLabels(historyList);
                        lblHistory.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
                            @Override
                            public void onClick(String keyWord) {
                                keyStr = keyWord;
                                getSearchResult();
                            }
                        });
                    } else {
                        layoutClear.setVisibility(View.GONE);
                        lblHistory.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onRequestFail(int code, Object data, String describe) {
                    Utils.showToast(SearchActivity.this, describe);
                }
            }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(SearchActivity.this, "网络开小差啦"));
        }
    }

    /**
     * 清空历史记录
     */
    private void clearSearchHistory() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getUserId());

        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/clearHistory", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // Only hides the views; the entries already in historyList stay in memory.
                layoutClear.setVisibility(View.GONE);
                lblHistory.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(SearchActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(SearchActivity.this, "网络开小差啦"));
    }

    /**
     * 获取搜索结果
     */
    private void getSearchResult() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("keyword", keyStr);
        // The user id is sent only when one is stored, so guests search without it.
        if (!Utils.isEmpty(preferences.getUserId()))
            map.put("user_id", preferences.getUserId());

        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/consultList", map, SearchResultResponse.class, new JsonHttpRepSuccessListener<SearchResultResponse>() {
            @Override
            public void onRequestSuccess(SearchResultResponse obj, String describe) {
                searchResultResponse = obj;
                // Any successful reply, even one with no rows, replaces the history area with the
                // result list.
                layoutClear.setVisibility(View.GONE);
                lblHistory.setVisibility(View.GONE);
                xListView.setVisibility(View.VISIBLE);
                if (page == 1)
                    teachersList.clear();
                Utils.onLoad(true, obj.data.size(), xListView);
                teachersList.addAll(obj.data);
                adapter.notifyDataSetChanged();
                xListView.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // On failure the rows already shown stay in place and only the list's loading
                // state is updated.
                Utils.onLoad(false, 0, xListView);
                Utils.showToast(SearchActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.onLoad(false, 0, xListView);
            Utils.showToast(SearchActivity.this, "网络开小差啦");
        });
    }

    //显示清空历史记录
    private void showConfirmDialog() {
        // Built once and reused, so the cancel listener is attached only on the first call.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", "确定要清空历史记录吗？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // Clears history only when the callback reports that the dialog was not
                    // cancelled.
                    if (!isCancel) {
                        clearSearchHistory();
                    }
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Runs the base handler first, then handles this screen's two ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_search_clear:
                showConfirmDialog();
                break;
            case R.id.tv_search_submit:
                // A submit reads the box as it is, so an empty box is sent as an empty keyword.
                page = 1;
                keyStr = etInput.getText().toString();
                getSearchResult();
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        getSearchResult();
    }

    @Override
    public void onLoadMore() {
        page++;
        getSearchResult();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row at that position that is not a SearchResult throws on the cast, which is caught
        // and logged; a null row opens nothing.
        try {
            SearchResultResponse.SearchResult result = (SearchResultResponse.SearchResult) parent.getItemAtPosition(position);
            if (result != null)
                startActivity(new Intent(this, TeacherDetailsActivity.class)
                        .putExtra("teacherId", result.user_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
