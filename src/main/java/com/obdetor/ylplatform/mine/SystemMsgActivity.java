/*
 * Shows the user's system messages in a pull-to-refresh list without paging. getSysMsgListData
 * posts the token and type "0" to the message list endpoint. On success it replaces the shared
 * list that AdapterSystemMsg reads with every returned item, then notifies the adapter. The
 * full-screen LoadDataLayout shows loading only until the first pull-to-refresh. Each failure path
 * calls Utils.onLoad and moves the layout to error or no-network, and its reload repeats the
 * request.
 */
package com.obdetor.ylplatform.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterSystemMsg;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.MsgListResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息页
 */
public class SystemMsgActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;

    private LoadDataLayout loadDataLayout;

    private List<MsgListResponse> list;
    private AdapterSystemMsg adapterSystemMsg;

    /**
     * Set false by onRefresh and never set back, so later reloads from the error layout also skip
     * the loading state.
     */
    private boolean showLoadDataLayout = true;// 是否显示加载

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        initView();
        getSysMsgListData();
    }

    private void initView() {
        setTitles("系统消息");
        xListView = (XListView) findViewById(R.id.lv_msg_list);
        xListView.setTempView(false);
        list = new ArrayList<>();
        adapterSystemMsg = new AdapterSystemMsg(this, list);
        xListView.setAdapter(adapterSystemMsg);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more stays off, matching the empty onLoadMore below.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getSysMsgListData();
            }
        });
    }

    /**
     * 获取系统消息列表
     */
    public void getSysMsgListData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", preferences.getToken());
        // No page parameter is sent; type is always "0" for this screen.
        params.put("type", "0");
        AsynHttpRequest.httpPost(false, SystemMsgActivity.this, "https://api.example/mapi/index.php?act=user_message&act_2=message_list", params,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String data, String describe) {
                        try {
                            // Success is set before parsing; a malformed body switches it to the
                            // error state in the catch.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            JSONObject jsonObject = new JSONObject(data);
                            JSONArray array = jsonObject.getJSONArray("data");
                            int length = array.length();
                            // Unlike in ScoreAllActivity, the success path passes false and 0, the
                            // same arguments used by every failure path here.
                            Utils.onLoad(false, 0, xListView);
                            // Each response replaces the whole list: 5 stored messages followed by
                            // a refresh that returns 3 leaves 3.
                            list.clear();
                            for (int i = 0; i < length; i++) {
                                JSONObject job = array.getJSONObject(i);
                                MsgListResponse response = new Gson().fromJson(job.toString().trim(), MsgListResponse.class);
                                list.add(response);
                            }
                            adapterSystemMsg.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.onLoad(false, 0, xListView);
                            // The adapter is notified on failure too, because the list may already
                            // be cleared or partly filled when an item fails to parse.
                            adapterSystemMsg.notifyDataSetChanged();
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
    public void onRefresh() {
        // Refresh hides the full-screen loading state and repeats the same request.
        showLoadDataLayout = false;
        getSysMsgListData();
    }

    @Override
    public void onLoadMore() {
        // 没有分页
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long row) {

    }

}
