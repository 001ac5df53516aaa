/*
 * Shows a paged list of voice courses for the teacher whose id arrives in the "teacherId" intent
 * extra. onCreate builds the list and then calls getVoice for page 1. Pull refresh, the empty view
 * and the load layout's reload all reset page to 1, while load more increments it. Each successful
 * reply either replaces (page 1) or extends the shared list behind the adapter, and failure or
 * no-network replies switch the load layout to an error state. Tapping a course opens its details,
 * or the login screen when no token is stored.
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

/**
 * 更多语音
 */

public class MoreVoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private TextView tvEmpty;
    private XListView xListView;
    private AdapterArticle adapter;
    private LoadDataLayout loadDataLayout;
    private String teacherId;
    private List<CourseResponse.Course> list;
    /**
     * One-based page sent with every request; a reply for page 1 clears the list before its rows
     * are added.
     */
    private int page = 1;
    /**
     * Starts true so the first load shows the full-screen loading status. Pull refresh and load
     * more set it false and nothing sets it back, so later reloads from the empty view or error
     * layout skip that status.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist);
        initView();
        getVoice();
    }

    private void initView() {
        setTitles("语音");
        // Passed unchanged as the "user_id" request field.
        teacherId = getIntent().getStringExtra("teacherId");
        xListView = findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterArticle(this, list);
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
                getVoice();
            }
        });

        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getVoice();
            }
        });
    }

    /**
     * 获取语音列表
     */
    private void getVoice() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        Map<String, String> map = new HashMap<>();
        map.put("user_id", teacherId);
        map.put("type", "2");
        map.put("state", "0");
        map.put("page", String.valueOf(page));

        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Course/courseList", map, CourseResponse.class, new JsonHttpRepSuccessListener<CourseResponse>() {
            @Override
            public void onRequestSuccess(CourseResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                // Page 1 replaces the rows: after pages 1 and 2 were shown, a refresh drops both
                // before the new page 1 rows are added.
                if (page == 1)
                    list.clear();
                Utils.onLoad(true, obj.data.size(), xListView);
                list.addAll(obj.data);
                adapter.notifyDataSetChanged();
                // Set only after a successful reply, so the empty text cannot appear while the
                // first request is still running.
                xListView.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.onLoad(false, 0, xListView);
            loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a login token the tap opens the login screen instead of the course.
        if (Utils.isEmpty(preferences.getToken())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // Looks the row up through the parent view rather than indexing list directly, so any
            // header rows in the list view do not shift the position.
            CourseResponse.Course voice = (CourseResponse.Course) parent.getItemAtPosition(position);
            startActivity(new Intent(this, CourseDetailsActivity.class)
                    .putExtra("id", voice.id));
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getVoice();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page++;
        getVoice();
    }
}
