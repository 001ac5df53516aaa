/*
 * Shows a paged list of orders filtered by status and fetched from the order-list endpoint.
 * Pull-to-refresh, load-more, the status radio group, a tap on the empty view, a cancel from the
 * adapter and an OK result from the detail screen all set page and then call getOrderList.
 * getOrderList posts type and page and merges the reply into the list that the adapter shares.
 * Each request carries a sequence number, so only the newest reply changes the list or page.
 */
package com.obdetor.ylplatform.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterOrder;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.OrderResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单页面
 */

public class OrderActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener{

    private XListView xListView;
    private TextView tvEmpty;

    private List<OrderResponse.Order> list;
    private AdapterOrder adapterOrder;

    /**
     * Next page to request, counted from 1. Page 1 means the reply replaces the list instead of
     * adding to it.
     */
    private int page = 1;
    private String typeStr = "0";//0全部，1为待执行，2为执行中，3为已取消，4为已完成
    /**
     * Request counter. getOrderList increments it, and each callback compares it with its own
     * captured value, so a reply is stale as soon as any newer request has started.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_order);
        initView();
        getOrderList();
    }

    private void initView() {
        setTitles("订单");

        RadioGroup radioGroup = findViewById(R.id.rg_order);
        radioGroup.setOnCheckedChangeListener(this);

        xListView = findViewById(R.id.xlv_order);
        list = new ArrayList<>();
        adapterOrder = new AdapterOrder(this, list);
        adapterOrder.setOnCancelListener(new AdapterOrder.OnCancelListener() {
            @Override
            public void onCancelDone() {
                // Resetting to page 1 makes the reload replace every row, and the scroll to the
                // top matches the fresh list.
                page = 1;
                xListView.setSelection(0);
                getOrderList();
            }
        });
        xListView.setAdapter(adapterOrder);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                getOrderList();
            }
        });

        RadioButton rbWSK = findViewById(R.id.rb_order_before);
        // The radio group listener is already registered, so checking this button fires
        // onCheckedChanged, which sets typeStr to "1" and starts a request. The getOrderList call
        // in onCreate then supersedes that request with the same filter.
        if (getIntent().getBooleanExtra("isWSK", false)) {
            rbWSK.setChecked(true);
        }
    }

    private void getOrderList() {
        Map<String,String> map = new HashMap<>();
        map.put("type",typeStr);
        map.put("page",String.valueOf(page));
        // Captures the sequence number and page at send time, because page can change again before
        // the reply arrives, for example after a second load-more.
        final int seq = ++requestSeq;
        final int requestPage = page;
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Order/orderList", map, OrderResponse.class, new JsonHttpRepSuccessListener<OrderResponse>() {
            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // A failed later page rolls page back. Example: load-more moves page from 2 to 3,
                // the request fails, page returns to 2, and the next load-more asks for 3 again.
                if (seq == requestSeq && requestPage > 1) page = requestPage - 1;
                // Only the newest request ends the refresh or load state. A stale failure still
                // shows its toast.
                if (seq == requestSeq) Utils.onLoad(false, 0, xListView);
                Utils.showToast(OrderActivity.this, describe);
            }
            @Override
            public void onRequestSuccess(OrderResponse obj, String describe) {
                // Page 1 replaces the list, so a refresh or filter change never mixes old rows in.
                // Later pages append. Only the latest request is applied.
                if (seq != requestSeq) return;
                if (requestPage == 1){
                    list.clear();
                }
                Utils.onLoad(true, obj.data.size(), xListView);
                list.addAll(obj.data);
                adapterOrder.notifyDataSetChanged();
                // The empty view is attached only after a successful reply, so it stays hidden
                // while the first page is still loading.
                xListView.setEmptyView(tvEmpty);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            // Network-level failure path. It uses the same rollback and load-end rules as
            // onRequestFail but shows a fixed message.
            if (seq == requestSeq && requestPage > 1) page = requestPage - 1;
            if (seq == requestSeq) Utils.onLoad(false, 0, xListView);
            Utils.showToast(OrderActivity.this, "网络开小差啦");
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        getOrderList();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request. If that request fails, the failure handlers move it back
        // by one.
        page++;
        getOrderList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one onItemClick uses, so only a detail screen that returns
        // RESULT_OK triggers a reload from page 1 at the top.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            xListView.setSelection(0);
            page = 1;
            getOrderList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderResponse.Order order = (OrderResponse.Order) parent.getItemAtPosition(position);
        startActivityForResult(new Intent(this, OrderDetailsActivity.class)
                .putExtra("orderId", order.id),0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_order_all://0全部，1为待执行，2为执行中，3为已取消，4为已完成
                typeStr = "0";
                break;
            case R.id.rb_order_before:
                typeStr = "1";
                break;
            case R.id.rb_order_start:
                typeStr = "2";
                break;
            case R.id.rb_order_cancel:
                typeStr = "3";
                break;
            case R.id.rb_order_done:
                typeStr = "4";
                break;
        }
        // Every check change reloads from page 1. An id not listed in the switch keeps the
        // previous typeStr.
        page = 1;
        getOrderList();
    }
}
