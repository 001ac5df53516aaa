/*
 * Lists the available unions and binds the user to the one tapped. onCreate requests user info
 * first and stores it in obj, and only on success does it load the union list, so obj is set
 * before the first list load. A tapped item binds at once for admins and after a confirm dialog
 * for others. After binding, admins go to LoveMainActivity and others to LoveRolesActivity with
 * the union id, and this screen closes. LoadDataLayout shows loading, error and no-network states
 * for the list, and both its reload action and the empty view retry only the list request.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterLoveIndex;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveNationResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class LoveIndexActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private List<LoveNationResponse> list;
    private AdapterLoveIndex adapter;
    private TextView tvEmpty;
    private int fromMsg;
    private LoadDataLayout loadDataLayout;
    /**
     * Holds the user info returned by getUserInfo; onItemClick and bind's success read its
     * is_admin flag to choose the flow.
     */
    private UserInfoResponse obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        initView();
        getUserInfo();
    }

    private void initView() {
        setTitles("婚恋联盟");
        fromMsg = getIntent().getIntExtra("fromMsg", -1);
        listView = (ListView) findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapter = new AdapterLoveIndex(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.empty);
        // Tapping the empty view retries only the list; user info is not fetched again.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoveList();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        //点击重新加载的监听事件
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLoveList();
            }
        });
    }

    private void getLoveList() {
        // LOADING is set before the request. Success sets SUCCESS, a server failure sets ERROR with
        // its message, and a network failure sets NO_NETWORK.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/lovelist", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int length = obj.length();
                    // The list is cleared before refilling so a reload replaces items instead of
                    // appending; the adapter was built over this same list object, so
                    // notifyDataSetChanged shows the change.
                    list.clear();
                    LoveNationResponse object;
                    for (int i = 0; i < length; i++) {
                        // Each array element is turned back into a JSON string and parsed by Gson
                        // into a LoveNationResponse.
                        object = new Gson().fromJson(obj.getJSONObject(i).toString(), LoveNationResponse.class);
                        list.add(object);
                    }
                    adapter.notifyDataSetChanged();
                    // The empty view is attached only after a successful load, so it does not
                    // appear while the first request is pending.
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

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                LoveIndexActivity.this.obj = obj;
                // The list loads only once user info has arrived; if user info fails, only a toast
                // appears and the list stays unloaded.
                getLoveList();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveIndexActivity.this, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveIndexActivity.this, "网络开小差啦"));
    }

    /**
     * The union id is posted as union_id, and the same id is forwarded to LoveRolesActivity on
     * success.
     */
    private void bind(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("union_id", id);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/lovebind", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                if (LoveIndexActivity.this.obj.is_admin) {
                    // Admins open LoveMainActivity with no extras; other users get a success toast
                    // and LoveRolesActivity with the id under "unionId".
                    startActivity(new Intent(LoveIndexActivity.this, LoveMainActivity.class));
                } else {
                    Utils.showToast(LoveIndexActivity.this, "绑定成功");
                    startActivity(new Intent(LoveIndexActivity.this, LoveRolesActivity.class)
                            .putExtra("unionId", id));
                }
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveIndexActivity.this, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveIndexActivity.this, "网络开小差啦"));
    }

    private void showConfirmDialog(String id) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, "提示",
                "是否绑定此联盟？", "取消", "确定");
        confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {

            @Override
            public void onCancelDone(boolean isCancel) {
                // bind runs only when the dialog reports isCancel as false.
                if (!isCancel) {
                    bind(id);
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LoveNationResponse obj = (LoveNationResponse) parent.getItemAtPosition(position);
        // Admins skip the confirmation dialog and bind directly.
        if (this.obj.is_admin) {
            bind(obj.id);
        } else {
            showConfirmDialog(obj.id);
        }
    }
}
