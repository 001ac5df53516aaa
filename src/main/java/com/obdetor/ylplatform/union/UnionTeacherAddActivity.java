/*
 * Lists a union's consultants who are not experts (expert=0) in a pull-to-refresh list and
 * promotes a chosen one to expert after confirmation. getHomeTeacher posts the shared page and
 * union id to the list endpoint, replacing the list on page 1 and appending otherwise. Refresh and
 * load-more set page first, while the empty view and reload retry with the current page. A
 * successful add posts expert=1 to the set endpoint, drops the item locally, and sets RESULT_OK so
 * the calling expert list reloads when this screen closes.
 */
package com.obdetor.ylplatform.union;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterUnionTeacherAdd;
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

public class UnionTeacherAddActivity extends BaseActivity implements XListView.IXListViewListener {

    private String unionId;

    /**
     * Starts true so only the first load shows LOADING; refresh and load-more set it false for
     * good.
     */
    private boolean showLoadDataLayout = true;
    /**
     * 1-based page index read by getHomeTeacher when the reply arrives as well as when sending.
     */
    private int page = 1;
    private List<SearchTeacherResponse.Teachers> list;
    private AdapterUnionTeacherAdd adapterUnionTeacher;
    private XListView mlvTeacher;
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        // Reuses the expert list's layout; its search box and search button get no listeners here.
        setContentView(R.layout.activity_union_teacher);
        initView();
        getHomeTeacher();
    }

    private void initView() {
        setTitles("新增专家");
        // Supplied by the expert list screen when it starts this one.
        unionId = getIntent().getStringExtra("unionId");
        mlvTeacher = findViewById(R.id.xlv_union_teacher_list);
        mlvTeacher.setXListViewListener(this);
        mlvTeacher.setPullRefreshEnable(true);
        mlvTeacher.setPullLoadEnable(false);
        list = new ArrayList<>();
        adapterUnionTeacher = new AdapterUnionTeacherAdd(this, list);
        adapterUnionTeacher.setOnAdOperationListener(new AdapterUnionTeacherAdd.OnAdOperationListener() {
            @Override
            public void onAdd(SearchTeacherResponse.Teachers data) {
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
    }


    private void showConfirmDialog(final SearchTeacherResponse.Teachers data) {
        // The add request is sent only when the dialog reports isCancel as false.
        ConfirmDialog dialog = new ConfirmDialog(this, "提示", "是否将“" + data.consult_name + "”设为专家？", "取消", "确定");
        dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                if (!isCancel) {
                    addTeacher(data);
                }
            }
        });
        dialog.show();
    }

    private void addTeacher(final SearchTeacherResponse.Teachers data) {
        Map<String, String> map = new HashMap<>();
        map.put("union_id", unionId);
        map.put("expert", "1");
        map.put("consult_id", data.id);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/union/unionConsultSet", map,
                Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object responseObject, String describe) {
                        Utils.showToast(UnionTeacherAddActivity.this, "添加成功");
                        // Set on each success; once set, the caller reloads its list on return
                        // even if later adds fail.
                        setResult(RESULT_OK);
                        // The promoted consultant no longer belongs in this non-expert list, so it
                        // is removed locally without refetching.
                        list.remove(data);
                        adapterUnionTeacher.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(UnionTeacherAddActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }


    private void getHomeTeacher() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        // No keyword is sent, so each request pages through the union's whole non-expert set.
        map.put("page", page + "");
        map.put("union_id", unionId);
        map.put("expert", "0");
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/union/unionConsultList", map,
                SearchTeacherResponse.class, new JsonHttpRepSuccessListener<SearchTeacherResponse>() {
                    @Override
                    public void onRequestSuccess(SearchTeacherResponse responseObject, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // The reply is applied against page as it stands when the reply arrives:
                        // page 1 replaces the list, any higher page appends.
                        if (page == 1) {
                            list.clear();
                        }
                        Utils.onLoad(true, responseObject.data.size(), mlvTeacher);
                        list.addAll(responseObject.data);
                        adapterUnionTeacher.notifyDataSetChanged();
                        // The empty view is attached only after the first successful reply.
                        mlvTeacher.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // Errors set the layout's error state and message even during a quiet
                        // refresh or load-more.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Pull-to-refresh restarts from page 1 without the full-screen loading state.
        page = 1;
        getHomeTeacher();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Advances one page; the reply is appended because page is no longer 1.
        page += 1;
        getHomeTeacher();
    }

}
