/*
 * Shows a union's expert consultants in a pull-to-refresh list, lets the user search them by
 * keyword, remove one after a confirmation dialog, and open the add screen. getHomeTeacher posts
 * the shared page, union id and keyword to the list endpoint. Its reply replaces the list on page
 * 1 and appends to it otherwise. Refresh, load-more, search, the empty view, reload and a
 * successful return from the add screen all call it, most after setting page. Removal posts
 * expert=0 to the set endpoint and drops the item locally on success without refetching.
 */
package com.obdetor.ylplatform.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterUnionTeacher;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.SearchTeacherResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnionTeacherActivity extends BaseActivity implements XListView.IXListViewListener {

    private EditText etSearch;
    /**
     * Last trimmed search text; starts null and is sent as keyword on every list request,
     * including refreshes and load-more.
     */
    private String keyStr;
    private String unionId;

    /**
     * Starts true so only the first load shows the LOADING state; refresh, load-more and a return
     * from the add screen set it false and nothing sets it back, so later loads and retries skip
     * that state.
     */
    private boolean showLoadDataLayout = true;
    /**
     * 1-based page index; callers set it before calling getHomeTeacher, which reads it when
     * sending and again when the reply arrives.
     */
    private int page = 1;
    /**
     * Shared by reference with the adapter, so each change here is followed by
     * notifyDataSetChanged.
     */
    private List<SearchTeacherResponse.Teachers> list;
    private AdapterUnionTeacher adapterUnionTeacher;
    private XListView mlvTeacher;
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_union_teacher);
        initView();
        getHomeTeacher();
    }

    private void initView() {
        setTitles("协会专家");
        setRightMenu("新增");
        // Sent with every request and forwarded to the add screen under the same extra key.
        unionId = getIntent().getStringExtra("unionId");
        etSearch = findViewById(R.id.et_union_teacher_search);

        mlvTeacher = findViewById(R.id.xlv_union_teacher_list);

        mlvTeacher.setXListViewListener(this);
        mlvTeacher.setPullRefreshEnable(true);
        // Load-more starts off; nothing in this class turns it on directly.
        mlvTeacher.setPullLoadEnable(false);
        list = new ArrayList<>();
        adapterUnionTeacher = new AdapterUnionTeacher(this, list);
        adapterUnionTeacher.setOnAdOperationListener(new AdapterUnionTeacher.OnAdOperationListener() {
            @Override
            public void onRemove(SearchTeacherResponse.Teachers data) {
                showConfirmDialog(data);
            }
        });
        mlvTeacher.setAdapter(adapterUnionTeacher);
        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHomeTeacher();
            }
        });

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getHomeTeacher();
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed (returns true); other editor actions return
                // false and fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // keyStr is assigned before the emptiness check, so an empty box sends nothing
                    // now but leaves keyStr as "", which the next refresh or load-more then sends.
                    keyStr = etSearch.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyStr)) {
                        page = 1;
                        getHomeTeacher();
                    }
                    return true;
                }
                return false;
            }
        });
        // Routed to this activity's onClick override, which shares the search logic with the
        // keyboard action.
        findViewById(R.id.tv_union_teacher_search).setOnClickListener(this);
    }


    private void showConfirmDialog(final SearchTeacherResponse.Teachers data) {
        // The removal request is sent only when the dialog reports isCancel as false.
        ConfirmDialog dialog = new ConfirmDialog(this, "提示", "是否将“" + data.consult_name + "”从专家中移除？", "取消", "确定");
        dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                if (!isCancel) {
                    removeTeacher(data);
                }
            }
        });
        dialog.show();
    }

    private void removeTeacher(final SearchTeacherResponse.Teachers data) {
        Map<String, String> map = new HashMap<>();
        map.put("union_id", unionId);
        // expert "0" demotes the consultant, the opposite of the "1" used when listing experts.
        map.put("expert", "0");
        map.put("consult_id", data.id);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/union/unionConsultSet", map,
                Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object responseObject, String describe) {
                        Utils.showToast(UnionTeacherActivity.this, "移除成功");
                        // The tapped object is removed from the local list instead of refetching
                        // the current page.
                        list.remove(data);
                        adapterUnionTeacher.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(UnionTeacherActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }


    private void getHomeTeacher() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        // Captured so the reply can be matched to the page current when it was sent; for example,
        // load-more sends page 2, a refresh then sets page 1, and the late page-2 reply is dropped
        // because 2 != 1.
        final int reqPage = page;
        map.put("page", page + "");
        map.put("union_id", unionId);
        map.put("expert", "1");
        map.put("keyword", keyStr);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/union/unionConsultList", map,
                SearchTeacherResponse.class, new JsonHttpRepSuccessListener<SearchTeacherResponse>() {
                    @Override
                    public void onRequestSuccess(SearchTeacherResponse responseObject, String describe) {
                        // A reply for a page other than the current one is outdated and dropped.
                        if (reqPage != page) {
                            return;
                        }
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Page 1 replaces the list; any higher page appends to it.
                        if (page == 1) {
                            list.clear();
                        }
                        Utils.onLoad(true, responseObject.data.size(), mlvTeacher);
                        list.addAll(responseObject.data);
                        adapterUnionTeacher.notifyDataSetChanged();
                        // The empty view is attached only after a successful reply, so it does not
                        // appear before the first data arrives.
                        mlvTeacher.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // Failures and no-network replies show their state even during a quiet
                        // refresh or load-more.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getHomeTeacher();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page += 1;
        getHomeTeacher();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one used to open the add screen, which sets RESULT_OK only
        // after a successful add, so closing it without adding does not reload this list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Scrolls to the top and quietly reloads page 1 so a newly added expert
                    // appears.
                    mlvTeacher.setSelection(0);
                    showLoadDataLayout = false;
                    page = 1;
                    getHomeTeacher();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_union_teacher_search:
                // Same flow as the keyboard search action: an empty box only clears keyStr without
                // sending a request.
                keyStr = etSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(keyStr)) {
                    page = 1;
                    getHomeTeacher();
                }
                break;
            case R.id.tv_view_title_menu:
                // Opens the add screen with request code 0, which onActivityResult checks on
                // return.
                startActivityForResult(new Intent(this, UnionTeacherAddActivity.class).putExtra("unionId", unionId), 0);
                break;
        }
    }
}
