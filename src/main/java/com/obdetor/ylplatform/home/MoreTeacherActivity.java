/*
 * Lists hot consultants page by page from the consult list endpoint and opens a consultant's
 * detail screen on tap. getTeacherList sends the current page with a fixed hot flag. Its success
 * callback clears the shared list for page 1 and appends otherwise, so refresh and retries replace
 * rows while load-more accumulates them. Unlike the teacher-specific screens, it reads no intent
 * extras.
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

public class MoreTeacherActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;
    /**
     * True only for loads before the first pull gesture. After onRefresh or onLoadMore clears it,
     * the loading status is never shown again for this activity.
     */
    private boolean showLoadDataLayout = true;
    private XListView xListView;
    private AdapterHomeTeacher adapter;
    /**
     * Requested page, starting at 1. The success callback checks it to choose between clearing and
     * appending.
     */
    private int page = 1;
    /**
     * Shared with the adapter; the callback mutates it and then calls notifyDataSetChanged.
     */
    private List<SearchTeacherResponse.Teachers> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist);
        initView();
        getTeacherList();
    }

    private void initView() {
        setTitles("热门咨询师");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterHomeTeacher(this, list);
        // No divider colour or height is set here, so the list's defaults apply.
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to page 1 makes the reply replace the current rows.
                page = 1;
                getTeacherList();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int status) {
                page = 1;
                getTeacherList();
            }
        });
    }

    private void getTeacherList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // hot is always "1", and no user id is sent.
        params.put("hot", "1");

        AsynHttpRequest.httpPostMAP(this, "https://ylplatform.example/api/consult/consultList", params, SearchTeacherResponse.class,
                new JsonHttpRepSuccessListener<SearchTeacherResponse>() {
                    @Override
                    public void onRequestSuccess(SearchTeacherResponse obj, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // page is read when the reply arrives: a page-1 reply clears the earlier
                        // rows, and later pages are added after them.
                        if (page == 1)
                            list.clear();
                        Utils.onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                        // Set only after a successful load, so the empty view stays hidden until
                        // the first reply arrives.
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // The server's describe text is shown as the error message.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK)
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchTeacherResponse.Teachers data = (SearchTeacherResponse.Teachers) parent.getItemAtPosition(position);
        // A row that yields null is ignored. Otherwise the teacher's user_id goes out as the
        // teacherId extra, the same extra name the other list screens in this package read.
        if (data != null)
            startActivity(new Intent(this, TeacherDetailsActivity.class)
                    .putExtra("teacherId", data.user_id));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getTeacherList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Incremented before sending, so the reply counts as a further page and is appended.
        page++;
        getTeacherList();
    }
}
