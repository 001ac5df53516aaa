/*
 * Searches the love list by keyword and shows the signed-in user's past keywords as tappable
 * labels. On creation only the history is loaded, and only when a token is stored. Each search
 * trigger goes through getUserInfo: the keyboard search action, the submit button, a history
 * label, the empty view, refresh and load-more. getUserInfo fetches the user's role afresh and
 * then calls getSearchResult with the keyword held in keyStr. A successful search hides the
 * history area and shows the result list, and clearing the history needs a confirmation dialog
 * before the server call.
 */
package com.obdetor.ylplatform.love;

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
import com.obdetor.ylplatform.adapter.AdapterLove;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveListResponse;
import com.obdetor.ylplatform.response.SearchHistoryResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.LineBreakLayout;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoveSearchActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private EditText etInput;
    private RelativeLayout layoutClear;
    private LineBreakLayout lblHistory;
    private XListView xListView;
    private List<LoveListResponse.LoveList> list;
    private AdapterLove adapter;
    private List<SearchHistoryResponse.SearchHistory> historyList;
    /**
     * The result page is counted from 1; page 1 replaces the list, and higher pages append to it.
     */
    private int page = 1;
    /**
     * This is the last keyword chosen. Every page request, including refresh and load-more, reuses
     * it until another search replaces it.
     */
    private String keyStr;

    private ConfirmDialog confirmDialog;
    /**
     * This holds the role info from the latest user-info reply. getSearchResult reads obj.roles,
     * so it is only called from that reply's success handler.
     */
    private UserInfoResponse obj;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_search);
        initView();
        getSearchHistory();
    }

    private void initView() {
        setTitles("搜索");
        etInput = (EditText) findViewById(R.id.et_search_input);
        findViewById(R.id.tv_search_submit).setOnClickListener(this);
        layoutClear = (RelativeLayout) findViewById(R.id.layout_search_clear);
        historyList = new ArrayList<>();
        lblHistory = (LineBreakLayout) findViewById(R.id.lbl_search_history);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and returning true consumes
                // it. Other actions return false, so their default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyStr = etInput.getText().toString();
                    getUserInfo();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.iv_search_clear).setOnClickListener(this);
        xListView = (XListView) findViewById(R.id.xlv_search_list);
        list = new ArrayList<>();
        adapter = new AdapterLove(this, list);
        // Items are separated by a 5 dp band of this colour instead of a thin line.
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
                // Tapping the empty view repeats the current keyword from page 1.
                getUserInfo();
            }
        });
    }

    private void getUserInfo() {
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", new HashMap<String, String>(), UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            public void onRequestSuccess(UserInfoResponse t, String describe) {
                obj = t;
                getSearchResult();
            }

            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveSearchActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this, "网络开小差啦");
        });
    }

    private void getSearchHistory() {
        // Without a stored token, both the clear control and the label area are hidden and no
        // history request is made.
        if (Utils.isEmpty(preferences.getToken())) {
            layoutClear.setVisibility(View.GONE);
            lblHistory.setVisibility(View.GONE);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(LoveSearchActivity.this, "https://platform.example/api/love/searchHistoryLove", map, SearchHistoryResponse.class, new JsonHttpRepSuccessListener<SearchHistoryResponse>() {
            @Override
            public void onRequestSuccess(SearchHistoryResponse obj, String describe) {
                // Reply rows are appended to historyList, which is filled only by this request
                // made from onCreate.
                historyList.addAll(obj.data);
                if (historyList.size() > 0) {
                    layoutClear.setVisibility(View.VISIBLE);
                    lblHistory.setVisibility(View.VISIBLE);
                    // The list is reversed before display, so a reply ordered a, b, c is shown as
                    // c, b, a.
                    Collections.reverse(historyList);
                    lblHistory.setHistoryLabels(historyList);
                    lblHistory.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
                        @Override
                        public void onClick(String text) {
                            // Tapping a label searches for its text exactly as if it had been
                            // typed and submitted.
                            keyStr = text;
                            getUserInfo();
                        }
                    });
                } else {
                    layoutClear.setVisibility(View.GONE);
                    lblHistory.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveSearchActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this, "网络开小差啦");
        });
    }

    private void clearSearchHistory() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(LoveSearchActivity.this, "https://platform.example/api/love/clearSearchHistory", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // The history area is hidden only once the server confirms the clear; a failure
                // leaves it visible and shows the message.
                layoutClear.setVisibility(View.GONE);
                lblHistory.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveSearchActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this, "网络开小差啦");
        });
    }

    private void getSearchResult() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("keyword", keyStr);
        // user_id is added only when one is stored, so a signed-out search omits it, while
        // user_role is always sent from the freshly fetched obj.
        if (!Utils.isEmpty(preferences.getUserId())) {
            map.put("user_id", preferences.getUserId());
        }
        map.put("user_role", String.valueOf(obj.roles));
        AsynHttpRequest.httpPostMAP(LoveSearchActivity.this, "https://platform.example/api/love/loveList", map, LoveListResponse.class, new JsonHttpRepSuccessListener<LoveListResponse>() {
            @Override
            public void onRequestSuccess(LoveListResponse obj, String describe) {
                // Results take the place of the history area on screen.
                layoutClear.setVisibility(View.GONE);
                lblHistory.setVisibility(View.GONE);
                xListView.setVisibility(View.VISIBLE);
                if (page == 1) {
                    list.clear();
                }
                Utils.onLoad(true, obj.data.size(), xListView);
                list.addAll(obj.data);
                adapter.notifyDataSetChanged();
                // The empty view is attached only after a successful search, so it does not appear
                // before anything has been searched.
                xListView.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveSearchActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this, "网络开小差啦");
        });
    }

    private void showConfirmDialog() {
        // The dialog is built on first use and reused afterwards. Its listener calls
        // clearSearchHistory only when onCancelDone reports isCancel as false.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", "确定要清空历史记录吗？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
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
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_search_submit:
                // Submit reads the field's current text, the same as the keyboard search action
                // does.
                keyStr = etInput.getText().toString();
                getUserInfo();
                break;
            case R.id.iv_search_clear:
                showConfirmDialog();
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        getUserInfo();
    }

    @Override
    public void onLoadMore() {
        // Load-more advances the page first, then repeats the user-info step and requests the next
        // page for the same keyword.
        page++;
        getUserInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        LoveListResponse.LoveList resp = (LoveListResponse.LoveList) parent.getItemAtPosition(position);
        // This opens the detail screen with the tapped item's id as the "id" extra.
        startActivity(new Intent(this, LoveDetailsActivity.class).putExtra("id", resp.id));
    }
}
