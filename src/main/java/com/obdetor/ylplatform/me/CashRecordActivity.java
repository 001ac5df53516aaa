/*
 * Shows the user's withdrawal records as a paged list, fetched by POST with a status filter, a
 * time sort and a page number. onCreate builds the views and then makes the first request.
 * Pull-to-refresh, tapping the empty view, the reload button and both filter dialogs set page to 1
 * and call getCashRecord again, while load-more increments page. All these paths share page,
 * statusStr, timeStr and showLoadDataLayout, so every request carries the filters last chosen. A
 * page-1 response replaces the list contents, and later pages are appended to the same list the
 * adapter holds.
 */
package com.obdetor.ylplatform.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterCash;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CashRecordResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现记录
 * */
public class CashRecordActivity extends BaseActivity implements XListView.IXListViewListener{

    /**
     * Backing list shared with the adapter. It is cleared and appended in place, never replaced,
     * so notifyDataSetChanged sees the new rows.
     */
    private List<CashRecordResponse.CashRecord> list;
    private AdapterCash adapter;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private TextView tvStatus,tvTime,tvEmpty;
    private AlertDialog alertDialog,alertDialog2;

    /**
     * True only until a refresh, load-more or filter choice sets it false, and nothing sets it
     * back. After that, requests leave the layout out of its loading state.
     */
    private boolean showLoadDataLayout=true;

    /**
     * 1-based page number sent to the server. Every full reload resets it to 1, and onLoadMore
     * adds one.
     */
    private int page=1;//页码
    /**
     * Dialog labels. The chosen index i is sent as status i+1, so index 2 sends "3".
     */
    private final String[] status={"待审批","审核通过","拒绝"};
    private final String[] time={"时间升序","时间降序"};
    /**
     * Both filters stay empty strings until a dialog choice is made, so early requests send empty
     * status and sort values.
     */
    private String statusStr="";//状态
    private String timeStr="";//时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_cash_record);

        initViews();
        getCashRecord();
    }

    private void initViews(){
        setTitles("提现记录");
        xListView=findViewById(R.id.xlv_recharge_record);
        // The list must exist before the adapter is built around it.
        list=new ArrayList<>();
        adapter=new AdapterCash(this,list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled, so only pull-to-refresh is active at first.
        xListView.setPullLoadEnable(false);

        tvEmpty=findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying from the empty view restarts at page 1 and keeps the current filters.
                page=1;
                getCashRecord();
            }
        });

        loadDataLayout=findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page=1;
                getCashRecord();
            }
        });

        // Both filter bars send clicks to this activity's onClick, which picks the dialog by view
        // id.
        findViewById(R.id.layout_cash_record_status).setOnClickListener(this);
        findViewById(R.id.layout_cash_record_time).setOnClickListener(this);
        tvStatus=findViewById(R.id.tv_cash_record_status);
        tvTime=findViewById(R.id.tv_cash_record_time);

    }

    private void getCashRecord(){
        // Only requests made while the flag is still true switch the layout to its loading state.
        if (showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // status is "" or "1" to "3", sort is "", "asc" or "desc", and page is sent as decimal
        // text.
        Map<String,String> map=new HashMap<>();
        map.put("status",statusStr);
        map.put("sort",timeStr);
        map.put("page",page+"");
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Withdrawal/withdrawalList", map, CashRecordResponse.class, new JsonHttpRepSuccessListener<CashRecordResponse>() {
            @Override
            public void onRequestSuccess(CashRecordResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                // Page 1 replaces the list, and any higher page appends to it.
                if (page==1){
                    //下拉刷新
                    list.clear();
                }
                // Row count of this page. It is handed to Utils.onLoad with the list view before
                // the rows are added.
                int size=obj.data.size();
                Utils.onLoad(true,size,xListView);
                list.addAll(obj.data);
                adapter.notifyDataSetChanged();
                // The empty view is attached only after a successful response, so it is not shown
                // before data arrives.
                xListView.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Server-reported failure shows the error state with the server's description. Its
                // reload listener restarts from page 1.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        },(isNoNet,httpStatusCode,rawData,httpHeaders)->{
            // The network-level failure arguments are ignored, and only the no-network state is
            // shown.
            loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
        });
    }

    //提现状态筛选
    private void showStatusDialog(){
        // Built once and then reused, so later opens show the same dialog instance.
        if (alertDialog==null){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("提现状态");
            //设置单选列表
            builder.setSingleChoiceItems(status, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tvStatus.setText(status[which]);
                    // Index 0 to 2 becomes "1" to "3". For example, 审核通过 is index 1 and sends "2".
                    // The list then reloads from page 1 without the loading state.
                    statusStr=which+1+"";
                    showLoadDataLayout=false;
                    page=1;
                    getCashRecord();
                    dialog.dismiss();
                }
            });
            alertDialog=builder.create();
        }
        alertDialog.show();
    }

    //提现时间筛选
    private void showTimeDialog(){
        if (alertDialog2==null){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("提现时间");
            //设置单选列表
            builder.setSingleChoiceItems(time, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tvTime.setText(time[which]);
                    // Index 0 sends "asc", and any other index sends "desc".
                    timeStr=which==0?"asc":"desc";
                    showLoadDataLayout=false;
                    page=1;
                    getCashRecord();
                    dialog.dismiss();
                }
            });
            alertDialog2=builder.create();
        }
        alertDialog2.show();
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first. Ids not matched here fall through to default and do
        // nothing more.
        super.onClick(v);
        switch (v.getId()){
            case R.id.layout_cash_record_status:
                //提现状态
                showStatusDialog();
                break;
            case R.id.layout_cash_record_time:
                //提现时间
                showTimeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh keeps the list visible, refetches page 1 and replaces the rows.
        showLoadDataLayout=false;
        //下拉刷新
        page=1;
        getCashRecord();

    }

    @Override
    public void onLoadMore() {
        // Asks for the next page. Because page is then above 1, the response is appended.
        showLoadDataLayout=false;
        //上拉加载
        page++;
        getCashRecord();
    }

}
