/*
 * Shows the user's bill records as a paged list, fetching one page per POST request. onRefresh,
 * onLoadMore, a tap on the empty view and a reload from loadDataLayout each set page first and
 * then call getRechargeRecord, which sends that page number. On success the callback either
 * replaces the rows (page 1) or appends to them, then refreshes the adapter that wraps the same
 * list. Failure and no-network results only change loadDataLayout's status and leave the rows as
 * they were.
 */
package com.obdetor.ylplatform.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterRecharge;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.RechargeRecordResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值记录
 */

public class RechargeRecordActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * One-based page number read by getRechargeRecord; value 1 makes the success callback replace
     * the rows instead of appending.
     */
    private int page = 1;
    private TextView tvEmpty;
    private AdapterRecharge adapter;
    /**
     * Backing rows shared with adapter; they are changed in place so notifyDataSetChanged can show
     * each update.
     */
    private List<RechargeRecordResponse.RechargeRecord> list;
    private XListView xListView;
    /**
     * Pull-to-refresh and load-more clear this flag, and nothing sets it back. After the first
     * pull, no later request (including taps on the empty view or reloads) switches loadDataLayout
     * to LOADING.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_recharge_record);

        initViews();

        getRechargeRecord();
    }

    private void initViews() {
        setTitles("账单");

        xListView = findViewById(R.id.xlv_recharge_record);
        list = new ArrayList<>();
        // The adapter gets the list created on the line above, so list must exist before this
        // call.
        adapter = new AdapterRecharge(this, list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled, so only pull-to-refresh is active at first.
        xListView.setPullLoadEnable(false);
        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getRechargeRecord();
            }
        });
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getRechargeRecord();
            }
        });
    }

    /**
     * 充值记录
     */
    private void getRechargeRecord() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Recharge/bill", map, RechargeRecordResponse.class, new JsonHttpRepSuccessListener<RechargeRecordResponse>() {
            @Override
            public void onRequestSuccess(RechargeRecordResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                // Clearing only on page 1 means a refresh discards the old rows while later pages
                // accumulate: page 1 with 10 rows and then page 2 with 10 rows leaves 20 rows.
                if (page == 1) list.clear();
                Utils.onLoad(true, obj.data.size(), xListView);
                list.addAll(obj.data);
                adapter.notifyDataSetChanged();
                // The empty view is attached only after the first successful response, so it
                // cannot show while the first page is still loading.
                xListView.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                // The error text comes from the failure callback's describe argument.
                loadDataLayout.setErrorText(describe);

            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getRechargeRecord();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page is advanced before the request so that getRechargeRecord sends the next page
        // number.
        page++;
        getRechargeRecord();
    }
}
