/*
 * Shows the offline activity list a page at a time inside a fragment, with pull-to-refresh and
 * load-more on an XListView. Every load (first, refresh, load more or retry) first fetches the
 * user record and then requests one page of activities for its union_id. The page field is state
 * shared between the triggers and the callbacks. Refresh and retry set it to 1 so the callback
 * replaces the list, and load more raises it so the callback appends. Failures go through
 * loadFailed, which rolls the page back so the same page is requested next time.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterLoveAct;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.ActivityListResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 恋爱线下活动列表
 */
public class LoveActListFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Only the first load sets LOADING. After a pull refresh or load more this stays false, and
     * nothing sets it back to true.
     */
    private boolean showLoadDataLayout = true;
    /**
     * Page number sent with the next list request, starting at 1. In the success callback, 1 means
     * replace and any larger value means append.
     */
    private int page = 1;

    private XListView xListView;
    private TextView tvEmpty;
    private List<ActivityListResponse.ActivityList> list;
    private AdapterLoveAct adapter;
    private LoadDataLayout loadDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity, container, false);
        initViews(view);
        // The first load starts before the view is returned, after initViews has set every field
        // the callbacks use.
        getUserInfo();
        return view;
    }

    private void initViews(View view) {
        setTitles(view, "活动");
        hideBackIcon(view);
        xListView = (XListView) view.findViewById(R.id.xlv_activity_list);
        list = new ArrayList<>();
        adapter = new AdapterLoveAct(activity, list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled, and nothing in this class enables it directly. Utils.onLoad
        // receives the item count after each success.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = (TextView) view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting page to 1 makes the retry replace the list instead of appending after
                // whichever page failed last.
                page = 1;
                getUserInfo();
            }
        });
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getUserInfo();
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        // Each page request, including load more, fetches the user record first. A failure here
        // also runs loadFailed, so the increment made by onLoadMore is undone.
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/userInfoo", params, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse response, String describe) {
                getActivity(response.union_id);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadFailed();
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            loadFailed();
            Utils.showToast(activity, "网络开小差啦");
        });
    }

    private void loadFailed() {
        // Undoes the increment from onLoadMore. If page 3 fails, page drops back to 2 and the next
        // load more asks for 3 again. Page 1 is never lowered to 0.
        if (page > 1) {
            page = page - 1;
        }
        // Gives the XListView the same follow-up call it gets after a success, but with a count of
        // zero items.
        Utils.onLoad(true, 0, xListView);
    }

    /**
     * 获取活动列表
     */
    private void getActivity(String union_id) {
        // The LOADING layer is skipped for refresh and load more, so the list stays visible
        // while the request runs.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("alliance_user_id", union_id);
        // Sent as a decimal string; the first page is 1.
        params.put("page", String.valueOf(page));
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/love/activityList", params, ActivityListResponse.class, new JsonHttpRepSuccessListener<ActivityListResponse>() {
            @Override
            public void onRequestSuccess(ActivityListResponse response, String describe) {
                try {
                    // SUCCESS is set on every success, even when LOADING was never shown.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Only page 1 clears the list; later pages are added after the rows already
                    // shown.
                    if (page == 1) {
                        list.clear();
                    }
                    // Called with this page's item count before the items are added, whatever the
                    // page number.
                    Utils.onLoad(true, response.data.size(), xListView);
                    list.addAll(response.data);
                    adapter.notifyDataSetChanged();
                    xListView.setEmptyView(tvEmpty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadFailed();
                // loadFailed runs first, so the page number is rolled back before the error layer
                // is shown.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            loadFailed();
            loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
        });
    }

    @Override
    public void onRefresh() {
        // Turns off the LOADING layer for this load and every later one, then restarts from page
        // 1.
        showLoadDataLayout = false;
        page = 1;
        getUserInfo();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Requests the next page; if that request fails, loadFailed lowers page again.
        page = page + 1;
        getUserInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ActivityListResponse.ActivityList item = (ActivityListResponse.ActivityList) parent.getItemAtPosition(position);
            // Uses the same expiry rule as the standalone list: a start time earlier than now
            // blocks opening, and any exception is caught and only printed.
            long time = Utils.dateToStamp(item.start_time);
            if (time < System.currentTimeMillis()) {
                Utils.showToast(activity, "该活动已过期");
                return;
            }
            startActivity(new Intent(activity, LoveActActivity.class).putExtra("activityId", item.id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
