/*
 * Shows the wallet balance and a paged list of money-detail records, loaded from one server
 * endpoint. onCreate builds the views and sends the first request. Pull-to-refresh sets page back
 * to 1 and load-more increments it, and both reuse getMyWalletData. The success callback writes
 * the balance into the list header, clears the shared list only for a page-1 response, appends the
 * parsed records and notifies the adapter. The full-screen loading state appears only until the
 * first pull gesture sets showLoadDataLayout to false; later loads, including reloads, skip it.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterMoneyDetails;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.WalletResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity implements XListView.IXListViewListener {
    private TextView tvAmount;
    private XListView xListView;
    /**
     * Shared with adapterMoneyDetails by reference. It is changed in place and followed by
     * notifyDataSetChanged, so it must not be reassigned after initView.
     */
    private List<WalletResponse> list;
    private AdapterMoneyDetails adapterMoneyDetails;
    /**
     * Page number sent as the "page" parameter, starting at 1. onRefresh sets it to 1 and
     * onLoadMore increments it before requesting.
     */
    private int page = 1;
    private LoadDataLayout loadDataLayout;
    /**
     * Starts true and is only ever set to false.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        initView();
        getMyWalletData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        setTitles("我的零钱");
        xListView = (XListView) findViewById(R.id.lv_list_item);
        xListView.setTempView(false);
        // The header holds the balance text and both wallet buttons; its clicks go to this
        // activity's onClick.
        View viewHead = getLayoutInflater().inflate(R.layout.view_wallet_head, null);
        viewHead.findViewById(R.id.btn_wallet_recharge).setOnClickListener(this);
        viewHead.findViewById(R.id.btn_wallet_cash).setOnClickListener(this);
        tvAmount = (TextView) viewHead.findViewById(R.id.tv_view_wallet_head_amount);
        list = new ArrayList<>();
        adapterMoneyDetails = new AdapterMoneyDetails(this, list);
        xListView.addHeaderView(viewHead);
        xListView.setAdapter(adapterMoneyDetails);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Reload from the error or no-network state repeats the request with the current page
        // value.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                //重新加载
                getMyWalletData();
            }
        });
    }

    /**
     * 联网获取数据
     */
    public void getMyWalletData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        // Captures the page value when the request is sent, so the clear-or-append choice in the
        // callback matches the page this response answers, even if page changes before it arrives.
        final int requestPage = page;
        params.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, this, "https://api.platform.example/mapi/index.php?act=uc_account&act_2=index", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String jsonData, String describe) {
                try {
                    // Set before parsing; if parsing throws, the catch block switches it to ERROR.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject json = new JSONObject(jsonData);
                    JSONArray jsonArrayData = json.getJSONArray("data");
                    tvAmount.setText(json.getString("money"));
                    int result = jsonArrayData.length();
                    Utils.onLoad(true, result, xListView);
                    // Page 1 replaces the list: a refresh that returns 3 records leaves exactly 3.
                    // Page 2 and later append to what is already shown.
                    if (requestPage == 1) {
                        list.clear();
                    }
                    for (int i = 0; i < result; i++) {
                        JSONObject jsonData2 = jsonArrayData.getJSONObject(i);
                        Gson gson = new Gson();
                        WalletResponse response = gson.fromJson(jsonData2.toString().trim(), WalletResponse.class);
                        list.add(response);
                    }
                    adapterMoneyDetails.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Records parsed before the exception are already in the list, so the adapter
                    // is still notified to show them.
                    adapterMoneyDetails.notifyDataSetChanged();
                    Utils.onLoad(false, 0, xListView);
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                // A failure reported by the server shows the reloadable error state; a transport
                // failure below shows the no-network state instead.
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
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_wallet_recharge://充值
                startActivity(new Intent(this, PaySelectActivity.class));
                break;
            case R.id.btn_wallet_cash://提现
                // Withdrawal only shows a toast and opens nothing.
                Utils.showToast(this, "提现功能正在开发，敬请期待");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull gesture leaves the list visible instead of covering it with the loading overlay.
        showLoadDataLayout = false;
        page = 1;
        getMyWalletData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page++;
        getMyWalletData();
    }
}
