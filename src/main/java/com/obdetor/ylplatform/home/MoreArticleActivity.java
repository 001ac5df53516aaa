/*
 * Shows a teacher's articles as a paged list, fetched from the course list endpoint with type "3".
 * onCreate reads the teacher id and sends the first request. Pull-to-refresh, a tap on the empty
 * view and the reload button all reset page to 1 before calling getArticle, while load-more
 * advances page. The success callback clears the shared list only for page 1 and appends
 * otherwise, so later pages accumulate. A tapped row opens its course details, or the login screen
 * when no token is stored.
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
import com.obdetor.ylplatform.adapter.AdapterArticle;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CourseResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreArticleActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;
    /**
     * Starts true so the first load shows the full-screen loading status. onRefresh and onLoadMore
     * set it false and nothing sets it back, so after any pull gesture every later request, retry
     * taps included, runs without that status.
     */
    private boolean showLoadDataLayout = true;
    private XListView xListView;
    private AdapterArticle adapter;
    /**
     * Shared with the adapter by reference: the callbacks change it in place and then notify the
     * adapter, so it must never be replaced with a new list object.
     */
    private List<CourseResponse.Course> list;
    /**
     * Page number sent with each request, starting at 1. The success callback also reads it to
     * decide between replacing and appending rows.
     */
    private int page = 1;
    private String teacherId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist);
        initView();
        getArticle();
    }

    private void initView() {
        setTitles("文章");
        // Null when the caller passed no extra; it is sent unchanged as user_id.
        teacherId = getIntent().getStringExtra("teacherId");

        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterArticle(this, list);
        xListView.setDivider(new ColorDrawable(0xfff4f5f7));
        xListView.setDividerHeight(Utils.dp2px(this, 5));
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; each success hands the received item count to Utils.onLoad
        // together with this view.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to 1 makes the success callback clear the list, so a retry replaces
                // the rows instead of appending a second copy of page 1.
                page = 1;
                getArticle();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int status) {
                page = 1;
                getArticle();
            }
        });
    }

    private void getArticle() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_id", teacherId);
        // Same endpoint as the course screen; in the parameters only this type value differs ("3"
        // here, "1" there).
        params.put("type", "3");
        params.put("state", "0");
        params.put("page", String.valueOf(page));

        AsynHttpRequest.httpPostMAP(this, "https://ylplatform.example/api/Course/courseList", params, CourseResponse.class,
                new JsonHttpRepSuccessListener<CourseResponse>() {
                    @Override
                    public void onRequestSuccess(CourseResponse obj, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // page is read when the response arrives. For example, a page-2 response
                        // with 10 items after 10 from page 1 leaves 20 rows, while any page-1
                        // response first empties the list.
                        if (page == 1)
                            list.clear();
                        Utils.onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                        // Set only after a successful load, so the empty view cannot appear while
                        // the first request is still pending.
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // Reported to Utils.onLoad as an unsuccessful load with zero items. The
                        // server's describe text then becomes the error message.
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
        // Opening a course needs a stored token. Without one the user goes to login, and the
        // tapped row is not remembered.
        if (Utils.isEmpty(preferences.getToken()))
            startActivity(new Intent(this, LoginActivity.class));
        else {
            // The row is fetched through the list view and cast to Course, matching the Course
            // list the adapter was built on.
            CourseResponse.Course data = (CourseResponse.Course) parent.getItemAtPosition(position);
            startActivity(new Intent(this, CourseDetailsActivity.class)
                    .putExtra("id", data.id));
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getArticle();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Incremented before the request, so the callback sees a page above 1 and appends.
        page++;
        getArticle();
    }
}
