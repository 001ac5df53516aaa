/*
 * Shows a teacher's courses as a paged list, fetched from the course list endpoint with type "1".
 * Every path that loads data sets the shared page field and then calls getCourse: onCreate,
 * refresh, load-more, a tap on the empty view and reload. On success the callback replaces the
 * list for page 1 and appends to it for any later page. Tapping a course opens its details when a
 * token is stored, and the login screen otherwise.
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
import com.obdetor.ylplatform.activity.LoginActivity;
import com.obdetor.ylplatform.adapter.AdapterCourse;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CourseResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreCourseActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;
    /**
     * Initially true, so the first request shows the loading status. The pull handlers set it
     * false and it is never restored, so later retries also load without that status.
     */
    private boolean showLoadDataLayout = true;
    private XListView xListView;
    private AdapterCourse adapter;
    /**
     * Owned by this activity and rendered by the adapter. The callbacks change it in place, so it
     * must not be reassigned after initView.
     */
    private List<CourseResponse.Course> list;
    /**
     * Page number sent to the server, starting at 1. The callback reads it again to decide whether
     * to clear the list first.
     */
    private int page = 1;
    private String teacherId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist);
        initView();
        getCourse();
    }

    private void initView() {
        setTitles("课程");
        // Stays null if no extra was passed, and is sent as user_id exactly as received.
        teacherId = getIntent().getStringExtra("teacherId");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterCourse(this, list);
        xListView.setDivider(new ColorDrawable(0xfff4f5f7));
        xListView.setDividerHeight(Utils.dp2px(this, 5));
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries start again from page 1, so the response replaces the shown rows rather
                // than duplicating them.
                page = 1;
                getCourse();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int status) {
                page = 1;
                getCourse();
            }
        });
    }

    private void getCourse() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_id", teacherId);
        // The type value is the only parameter that differs from the article screen, which uses
        // the same endpoint.
        params.put("type", "1");
        params.put("state", "0");
        params.put("page", String.valueOf(page));

        AsynHttpRequest.httpPostMAP(this, "https://ylplatform.example/api/Course/courseList", params, CourseResponse.class,
                new JsonHttpRepSuccessListener<CourseResponse>() {
                    @Override
                    public void onRequestSuccess(CourseResponse obj, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Uses page as it stands when the response arrives. For example, after
                        // page 1 returns 8 courses, a page-2 response of 8 more leaves 16 rows.
                        if (page == 1)
                            list.clear();
                        Utils.onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                        // Set only after data has arrived, so the empty view never shows during
                        // the first request.
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // Reports an unsuccessful load with zero items, then shows the server's
                        // describe text as the error.
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.onLoad(false, 0, xListView);
                    loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                }
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An empty token sends the user to login instead; the tapped course is not passed along.
        if (Utils.isEmpty(preferences.getToken()))
            startActivity(new Intent(this, LoginActivity.class));
        else {
            // The row is taken from the list view and cast to Course, the element type the adapter
            // was given.
            CourseResponse.Course data = (CourseResponse.Course) parent.getItemAtPosition(position);
            startActivity(new Intent(this, CourseDetailsActivity.class)
                    .putExtra("id", data.id));
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getCourse();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Advanced before sending, so the callback treats the reply as a further page and appends
        // it.
        page++;
        getCourse();
    }
}
