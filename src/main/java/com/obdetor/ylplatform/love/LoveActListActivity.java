/*
 * Shows the user's offline activities in a plain list and opens an activity's detail screen on
 * tap. Loading is a two-step chain. getUserInfo fetches the user record, and on success it hands
 * union_id to getActivity. getActivity then fetches the activities and refills the list that the
 * adapter reads. Both retry paths, the empty-view tap and the LoadDataLayout reload, restart the
 * chain from getUserInfo, so the user record is fetched again each time.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterLoveAct;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.ActivityListResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线下活动列表
 */
public class LoveActListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView tvEmpty;
    /**
     * Backing list handed to the adapter once; it is only cleared and refilled in place, so the
     * adapter keeps reading the same object.
     */
    private List<ActivityListResponse.ActivityList> list;
    private AdapterLoveAct adapter;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.fragment_xlist);
        initView();
        // The first load starts only after initView, because the callbacks write to listView,
        // adapter and loadDataLayout.
        getUserInfo();
    }

    private void initView() {
        setTitles("线下活动");
        listView = (ListView) findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapter = new AdapterLoveAct(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUserInfo();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getUserInfo();
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        // Posts with no parameters. On failure only a toast is shown and loadDataLayout keeps its
        // current status, since getActivity has not yet set LOADING.
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/userInfoo", params, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse response, String describe) {
                getActivity(response.union_id);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveActListActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }

    /**
     * 获取活动列表
     */
    private void getActivity(String union_id) {
        // LOADING is set before the request, and each callback replaces it with SUCCESS, ERROR or
        // NO_NETWORK.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        // The union_id from the user record is sent as alliance_user_id; no page parameter is
        // sent, so one response fills the whole list.
        params.put("alliance_user_id", union_id);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/love/activityList", params, ActivityListResponse.class, new JsonHttpRepSuccessListener<ActivityListResponse>() {
            @Override
            public void onRequestSuccess(ActivityListResponse response, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Clearing before addAll makes each reload replace the rows rather than append
                    // to them.
                    list.clear();
                    list.addAll(response.data);
                    adapter.notifyDataSetChanged();
                    // The empty view is attached only after a successful load, so an empty result
                    // shows tvEmpty, and tapping it reruns the whole chain.
                    listView.setEmptyView(tvEmpty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ActivityListResponse.ActivityList item = (ActivityListResponse.ActivityList) parent.getItemAtPosition(position);
            // start_time is turned into a millisecond stamp and compared with the current time.
            // For example, an activity that started one hour ago counts as expired and is not
            // opened. Any exception from the cast or the conversion is caught below, and the tap
            // then only prints the stack trace.
            long time = Utils.dateToStamp(item.start_time);
            if (time < System.currentTimeMillis()) {
                Utils.showToast(this, "该活动已过期");
                return;
            }
            // Only the item id is passed to the detail screen, under the extra key activityId.
            startActivity(new Intent(this, LoveActActivity.class).putExtra("activityId", item.id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
