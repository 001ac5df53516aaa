/*
 * Shows a pageable list of teachers, filtered with consult_coupon 2, and opens a teacher's details
 * on tap. getTeacherList posts the current page; a reply for page 1 replaces the list and later
 * pages are appended. Pull-to-refresh resets page to 1, load-more increments it, and both turn off
 * the full-screen loading state. LoadDataLayout reflects loading, success, server-error and
 * no-network outcomes, and its reload restarts from page 1.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterHomeTeacher;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.SearchTeacherResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 免费连麦-老师列表
 */
public class CouponTeacherActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;

    private AdapterHomeTeacher adapter;
    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to show new
     * rows.
     */
    private List<SearchTeacherResponse.Teachers> list;

    //显示加载
    private boolean showLoadDataLayout = true;
    //page
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist);

        initView();

        // The first request uses page 1 and shows the full-screen loading state.
        getTeacherList();
    }

    private void initView() {
        setTitles("免费连麦");

        //list
        xListView = findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterHomeTeacher(this, list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; after each successful reply, Utils.onLoad receives the number
        // of returned items and this list view.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        //重新请求数据
        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry from the empty view restarts at page 1, so its reply replaces the list.
                page = 1;
                getTeacherList();
            }
        });

        //加载
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getTeacherList();
            }
        });

    }

    /**
     * 获取老师列表
     */
    private void getTeacherList() {

        // showLoadDataLayout starts true and is set false by refresh and load-more, never back to
        // true, so the full-screen loading state appears only until the user first refreshes or
        // loads more.
        if (showLoadDataLayout) {
            //加载中
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        JsonHttpRepSuccessListener<SearchTeacherResponse> listener = new JsonHttpRepSuccessListener<SearchTeacherResponse>() {
            @Override
            public void onRequestSuccess(SearchTeacherResponse obj, String describe) {

                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                // Only page 1 clears the list. For example, with page 3 the reply's rows are
                // appended after those of pages 1 and 2.
                if (page == 1) {
                    list.clear();
                }

                Utils.onLoad(true, obj.data.size(), xListView);
                list.addAll(obj.data);
                adapter.notifyDataSetChanged();

                //列表为空时显示
                xListView.setEmptyView(tvEmpty);

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {

                // A server-reported failure switches the layout to its error state, with the
                // describe text from the reply as the message; the reload action then requests
                // page 1 again.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        };

        //POST请求
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("consult_coupon", "2");
        // page is sent as a decimal string, and consult_coupon 2 is a fixed filter sent with every
        // page; transport failures set the no-network state.
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/consult/consultList", params, SearchTeacherResponse.class, listener,
                //请求失败
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));

    }

    /**
     * 列表Item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is null-checked, so a tap that yields no teacher opens nothing.
        SearchTeacherResponse.Teachers teachers = (SearchTeacherResponse.Teachers) parent.getItemAtPosition(position);
        //老师详情
        if (teachers != null)
            startActivity(new Intent(this, TeacherDetailsActivity.class)
                    .putExtra("teacherId", teachers.user_id));
    }

    //下拉刷新
    @Override
    public void onRefresh() {

        // Refresh restarts at page 1 without the full-screen loading state; its reply then
        // replaces the list.
        showLoadDataLayout = false;
        this.page = 1;
        getTeacherList();
    }

    //加载更多
    @Override
    public void onLoadMore() {
        // Moves to the next page before requesting it, so the reply is appended after the rows
        // already shown.
        showLoadDataLayout = false;
        ++this.page;
        getTeacherList();
    }
}
