/*
 * Lists the users who have joined the entry named by the "id" and "type" extras, and opens a
 * user's page when a row is tapped. getJoinCheckData posts those extras with the token, reads
 * data.join_num from the reply, and replaces the whole list on every success, so it keeps no
 * paging state. The LoadDataLayout reload, a tap on the empty view and pull-to-refresh all run the
 * same request. showLoadDataLayout hides the loading overlay once a pull has happened.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterJoinCheck;
import com.obdetor.ylplatform.friend.FriendPageActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.MovementDetailsResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinCheckActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Shared by reference with adapterJoinCheck; each successful load clears and refills it.
     */
    private List<MovementDetailsResponse.Joined> list;
    private AdapterJoinCheck adapterJoinCheck;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    /**
     * True until the first pull-to-refresh, after which requests no longer show the LOADING
     * overlay.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        initView();
        getJoinCheckData();
    }

    private void initView() {
        setTitles("已参与的人员");
        xListView = findViewById(R.id.lv_msg_list);
        xListView.setTempView(false);
        list = new ArrayList<>();
        adapterJoinCheck = new AdapterJoinCheck(JoinCheckActivity.this, list);
        xListView.setAdapter(adapterJoinCheck);
        xListView.setXListViewListener(JoinCheckActivity.this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(JoinCheckActivity.this);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getJoinCheckData();
            }
        });
        // Tapping the empty view retries the request. That view is attached to the list only after
        // the first successful load.
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getJoinCheckData();
            }
        });
    }

    public void getJoinCheckData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        // The extras are read on every request, so each refresh sends the same id and type.
        params.put("id", getIntent().getStringExtra("id"));
        params.put("type", getIntent().getStringExtra("type"));
        params.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, this, "https://api.example/mapi/index.php?act=uc_index&act_2=add_list", params,
                new JsonHttpRepSuccessListener<String>() {

                    @Override
                    public void onRequestSuccess(String str, String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            JSONObject json = new JSONObject(str);
                            // The rows sit at data.join_num; if either level is missing or has the
                            // wrong type, the catch block shows ERROR.
                            JSONArray jsonArray = json.getJSONObject("data").getJSONArray("join_num");
                            int length = jsonArray.length();
                            Utils.onLoad(true, length, xListView);
                            // Cleared on every successful reply, so a refresh replaces the rows
                            // instead of duplicating them.
                            list.clear();
                            for (int i = 0; i < length; i++) {
                                MovementDetailsResponse.Joined response = new Gson().fromJson(jsonArray.getJSONObject(i).toString(),
                                        MovementDetailsResponse.Joined.class);
                                list.add(response);
                            }
                            adapterJoinCheck.notifyDataSetChanged();
                            // Attached only after a successful load; from then on the list shows
                            // the empty view whenever join_num was empty.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.onLoad(false, 0, xListView);
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getItemAtPosition resolves the row through the list itself, instead of using
        // position as a direct index into list.
        MovementDetailsResponse.Joined response = (MovementDetailsResponse.Joined) parent.getItemAtPosition(position);
        startActivity(new Intent(JoinCheckActivity.this, FriendPageActivity.class)
                .putExtra("uid", response.user_id));
    }

    @Override
    public void onRefresh() {
        // No page is reset here, because the request carries no page parameter.
        showLoadDataLayout = false;
        getJoinCheckData();
    }

    @Override
    public void onLoadMore() {

    }
}
