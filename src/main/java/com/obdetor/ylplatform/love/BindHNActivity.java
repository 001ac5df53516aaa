/*
 * Loads the user's info and then, with its union_id, a list of HNResponse.HN entries from
 * matchmakerList, which it shows inside layoutHN. The submit button posts the typed phone number
 * to bindMatchmaker and closes the screen on success. The list field is handed to the adapter once
 * in initView, and later loads refill that same instance before notifying the adapter. Server
 * failures show the server's message as a toast, and network failures show a fixed toast.
 */
package com.obdetor.ylplatform.love;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterBindHN;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HNResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定红娘
 */

public class BindHNActivity extends BaseActivity {

    /**
     * Read only when submit is pressed, not while typing.
     */
    private EditText etPhone;
    private AdapterBindHN adapter;
    /**
     * Refilled by getHN through clear and addAll on this one instance, followed by
     * notifyDataSetChanged.
     */
    private List<HNResponse.HN> list;
    /**
     * Shown when the fetched list has entries and hidden when it is empty.
     */
    private LinearLayout layoutHN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_bind_hn);
        // initView must run first because the request callbacks use layoutHN, list and adapter,
        // which it creates.
        initView();
        getUserInfo();
    }

    private void initView() {
        setTitles("绑定红娘");
        etPhone = (EditText) findViewById(R.id.et_bind_hn_phone);
        MyListView lView = (MyListView) findViewById(R.id.mlv_bing_hn);
        list = new ArrayList<>();
        adapter = new AdapterBindHN(this, list);
        lView.setAdapter(adapter);
        layoutHN = (LinearLayout) findViewById(R.id.layout_bind_hn);
        // The click goes to this activity's onClick, which dispatches by view id.
        findViewById(R.id.btn_bind_hn_submit).setOnClickListener(this);
    }

    private void getUserInfo() {
        String url = "https://app.example/api/user/userInfoo";
        Map<String, String> map = new HashMap<>();
        // The user-info request has an empty body; its only use here is to start the list request.
        AsynHttpRequest.httpPostMAP(this, url, map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {

                // The list request depends on this response, so the two calls always run in
                // sequence.
                getHN(obj.union_id);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(BindHNActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(BindHNActivity.this, "网络开小差啦"));
    }

    //获取红娘列表
    private void getHN(String union_id) {
        String url = "https://app.example/api/love/matchmakerList";
        Map<String, String> map = new HashMap<>();
        // The user's union_id is sent under the marriage_pid key.
        map.put("marriage_pid", union_id);

        AsynHttpRequest.httpPostMAP(this, url, map, HNResponse.class, new JsonHttpRepSuccessListener<HNResponse>() {
            @Override
            public void onRequestSuccess(HNResponse obj, String describe) {
                // With three entries the layout becomes visible and the list holds those three.
                // With none, the layout is hidden and the list keeps whatever it held before.
                if (obj.data.size() > 0) {
                    layoutHN.setVisibility(View.VISIBLE);
                    // Clearing first stops a repeated load from appending duplicates.
                    list.clear();
                    list.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                } else {
                    layoutHN.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(BindHNActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(BindHNActivity.this, "网络开小差啦"));
    }

    private void bind() {
        // Trimmed so that surrounding spaces are neither checked nor sent.
        final String phone = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入红娘的手机号码");
            return;
        }
        String url = "https://app.example/api/love/bindMatchmaker";
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        // The type is fixed at "1" for this screen.
        map.put("type", "1");
        // The response body is parsed as a plain Object because only success or failure is used.
        AsynHttpRequest.httpPostMAP(this, url, map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(BindHNActivity.this, "绑定红娘成功");
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(BindHNActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(BindHNActivity.this, "网络开小差啦"));
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; only the submit id is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_bind_hn_submit:
                bind();
                break;
        }
    }
}
