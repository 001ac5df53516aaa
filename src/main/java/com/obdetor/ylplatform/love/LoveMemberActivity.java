/*
 * Lists the current user's members in a paged, pull-to-refresh list, filtered by criteria chosen
 * on a separate match screen. Loading starts with a user-info request, and its result is kept in
 * obj because it decides the role fields of every member-list request. The list request sends the
 * current page and eight filter strings. Its success handler replaces the rows on page 1 and
 * appends them on later pages. Refresh, load-more, the empty view, the reload button and a
 * returned filter result all reset or advance page and then rerun the same request.
 */
package com.obdetor.ylplatform.love;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterLoveMember;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveListResponse;
import com.obdetor.ylplatform.response.MatchResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoveMemberActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    private List<LoveListResponse.LoveList> list;
    private AdapterLoveMember adapter;
    /**
     * The page is counted from 1, where a reply replaces the list; higher pages append to it.
     */
    private int page = 1;
    private UserInfoResponse obj;
    /**
     * This starts true, so the first load covers the screen with the loading state. Refresh and
     * load-more set it false and nothing sets it back, so every later load, including filter and
     * reload ones, keeps the current rows visible instead.
     */
    private boolean showLoadDataLayout = true;

    /**
     * These filter values go with every list request. They are empty strings until a match result
     * fills them in onActivityResult, and they then persist across pages and refreshes.
     */
    public String age_min = "";
    public String age_max = "";
    public String stature_min = "";
    public String stature_max = "";
    public String education = "";
    public String house = "";
    public String car = "";
    public String location = "";
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist);
        initViews();
        // User info must arrive before any list request, because the request reads the role from
        // obj; getUserInfo chains into getMemberList once it succeeds.
        getUserInfo();
    }

    private void initViews() {
        setTitles("我的会员");
        setRightMenu("筛选");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterLoveMember(this, list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view reloads from the first page with the current filters.
                page = 1;
                getMemberList();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getMemberList();
            }
        });
    }

    private void getMemberList() {
        // When obj holds no user info yet, getUserInfo is requested and calls back here once it
        // is set.
        if (obj == null) {
            getUserInfo();
            return;
        }
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        // This captures the page this request was made for, so the callback can tell whether a
        // newer request has changed page in the meantime.
        final int requestPage = page;
        // union_id is sent only when roles equals 17, while user_role is always sent.
        if (obj.roles == 17) {
            map.put("union_id", obj.union_id);
        }
        map.put("user_role", String.valueOf(obj.roles));
        map.put("age_min", age_min);
        map.put("age_max", age_max);
        map.put("stature_min", stature_min);
        map.put("stature_max", stature_max);
        map.put("education", education);
        map.put("house", house);
        map.put("car", car);
        map.put("location", location);
        AsynHttpRequest.httpPostMAP(LoveMemberActivity.this, "https://platform.example/api/union/memberList", map, LoveListResponse.class, new JsonHttpRepSuccessListener<LoveListResponse>() {
            @Override
            public void onRequestSuccess(LoveListResponse obj, String describe) {
                // This drops stale replies. For example, load-more sets page to 2, then a refresh
                // sets it back to 1 before the page-2 reply arrives. That reply carries
                // requestPage 2, which no longer equals page 1, so it is ignored rather than
                // appended.
                if (requestPage != page) {
                    return;
                }
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                if (page == 1) {
                    list.clear();
                }
                Utils.onLoad(true, obj.data.size(), xListView);
                list.addAll(obj.data);
                adapter.notifyDataSetChanged();
                // The empty view is attached only after a successful load, so it cannot show while
                // the first request is still in flight.
                xListView.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // The server's failure text is shown inside the load layout, whose reload listener
                // restarts from page 1.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the MatchActivity launch in onClick; a cancelled result or one
        // without data leaves the filters unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            MatchResponse match = (MatchResponse) data.getSerializableExtra("match");
            // A new filter set restarts from page 1, so rows loaded under the old filters are
            // cleared when the reply succeeds.
            page = 1;
            age_max = match.age_max;
            age_min = match.age_min;
            stature_max = match.stature_max;
            stature_min = match.stature_min;
            education = match.education;
            car = match.car;
            house = match.house;
            location = match.location;
            getMemberList();
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getMemberList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page++;
        getMemberList();
    }

    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(LoveMemberActivity.this, "https://platform.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                // The reply is stored in the activity field, since the callback parameter of the
                // same name shadows it.
                LoveMemberActivity.this.obj = obj;
                getMemberList();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveMemberActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this, "网络开小差啦");
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        LoveListResponse.LoveList resp = (LoveListResponse.LoveList) parent.getItemAtPosition(position);
        startActivity(new Intent(LoveMemberActivity.this, LoveDetailsActivity.class).putExtra("id", resp.id));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title-bar menu opens the filter screen for a result under request code 0, while
        // BaseActivity gets every click first through super.
        if (v.getId() == R.id.tv_view_title_menu) {
            startActivityForResult(new Intent(this, MatchActivity.class), 0);
        }
    }
}
