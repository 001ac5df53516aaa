/*
 * Fragment form of the order list, with the same page-number paging and sequence-guarded reloads
 * as the activity. The list restarts at page 1 on refresh, filter change, a tap on the empty view
 * or a cancel from the adapter, and later pages are added on load-more. It sets an empty title,
 * hides the back icon and sends an empty type for the all filter. Order details open with a plain
 * startActivity, so closing them does not reload the list.
 */
package com.obdetor.ylplatform.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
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

public class OrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener{

    private XListView xListView;
    private TextView tvEmpty;

    private List<OrderResponse.Order> list;
    private AdapterOrder adapterOrder;

    private int page = 1;
    /**
     * Starts at 0. getOrderList increments it before capturing it, so the first request is
     * sequence 1.
     */
    private int requestSeq;
    /**
     * Stays empty until a filter other than all is checked, and is sent unchanged as the type
     * parameter.
     */
    private String typeStr = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_fragment, container, false);
        initViews(v);
        // The first load uses the current page and typeStr fields.
        getOrderList();
        return v;
    }

    private void initViews(View v) {
        setTitles(v, "");
        hideBackIcon(v);


        RadioGroup radioGroup = v.findViewById(R.id.rg_order);
        radioGroup.setOnCheckedChangeListener(this);

        xListView = v.findViewById(R.id.xlv_order);
        list = new ArrayList<>();
        adapterOrder = new AdapterOrder(activity, list);
        adapterOrder.setOnCancelListener(new AdapterOrder.OnCancelListener() {
            @Override
            public void onCancelDone() {
                // Resetting to page 1 makes the reload replace every row. Scrolling to the top
                // keeps the view in line with the new first page.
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

        tvEmpty = v.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                getOrderList();
            }
        });
    }

    private void getOrderList() {
        Map<String,String> map = new HashMap<>();
        map.put("type",typeStr);
        map.put("page",String.valueOf(page));
        // seq and reqPage are fixed per request. Later changes to page or requestSeq do not affect
        // how this reply is applied.
        final int seq = ++requestSeq;
        final int reqPage = page;
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/Order/orderList", map, OrderResponse.class, new JsonHttpRepSuccessListener<OrderResponse>() {
            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // On failure the list is left as it is, and a failed later page is requested again.
                if (seq == requestSeq && reqPage > 1) page = reqPage - 1;
                // Only the newest request ends the loading state. A superseded failure still shows
                // its toast.
                if (seq == requestSeq) Utils.onLoad(false, 0, xListView);
                Utils.showToast(activity, describe);
            }
            @Override
            public void onRequestSuccess(OrderResponse obj, String describe) {
                // A superseded reply is dropped whole, including its page-1 clear, so switching
                // filters quickly cannot show an older filter's rows.
                if (seq != requestSeq) return;
                if (reqPage == 1){
                    list.clear();
                }
                Utils.onLoad(true, obj.data.size(), xListView);
                list.addAll(obj.data);
                adapterOrder.notifyDataSetChanged();
                // Attached only after a successful reply, so the empty text does not show before
                // any data has arrived.
                xListView.setEmptyView(tvEmpty);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            // Network-level failure path. It follows the same rollback and load-end rules as
            // onRequestFail, with a fixed message.
            if (seq == requestSeq && reqPage > 1) page = reqPage - 1;
            if (seq == requestSeq) Utils.onLoad(false, 0, xListView);
            Utils.showToast(activity, "网络开小差啦");
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        getOrderList();
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request. The callback uses the page captured at
        // request time.
        page++;
        getOrderList();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderResponse.Order order = (OrderResponse.Order) parent.getItemAtPosition(position);
        // No result is requested here, so nothing reloads when the detail screen closes.
        startActivity(new Intent(activity, OrderDetailsActivity.class)
                .putExtra("orderId", order.id));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_order_all:
                // The all filter is sent as an empty type.
                typeStr = "";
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
