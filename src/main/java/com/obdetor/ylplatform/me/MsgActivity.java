/*
 * Shows the user's messages in a pull-to-refresh list fetched page by page from the message
 * endpoint. The page field drives each request: reload, refresh and a tap on the empty view reset
 * it to 1, and onLoadMore advances it. A page-1 response replaces the list, while later pages
 * append to it. The LoadDataLayout overlay is switched to loading only until the first refresh or
 * load-more gesture. It always reports success, error text or the no-network state.
 */
package com.obdetor.ylplatform.me;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterMsg;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.MsgResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xListView;
    private AdapterMsg adapter;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;
    /**
     * Starts true and is cleared by the first refresh or load more. Later requests, including
     * reloads, then no longer switch the overlay to loading.
     */
    private boolean showLoadDataLayout = true;
    private List<MsgResponse.Msg> list;
    /**
     * One-based page sent with each request.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the App instance, which keeps the activities it is given.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist);
        initView();
        getSysMsg();
    }

    private void initView(){
        setTitles("消息通知");
        xListView = findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterMsg(this,list);
        // A fully transparent divider 5 dp high leaves gaps between the messages.
        xListView.setDivider(new ColorDrawable(0x00FFFFFF));
        xListView.setDividerHeight(Utils.dp2px(this,5));
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getSysMsg();
            }
        });

        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getSysMsg();
            }
        });
    }

    private void getSysMsg(){
        if (showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);//加载中
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/message", map,
                MsgResponse.class, new JsonHttpRepSuccessListener<MsgResponse>() {
                    @Override
                    public void onRequestSuccess(MsgResponse obj, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);//成功
                        // Only a page-1 response clears the list. Pages 2 and up are appended, so
                        // they keep the earlier items.
                        if (page == 1) list.clear();
                        Utils.onLoad(true,obj.data.size(),xListView);
                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                        // The empty view is attached only after a successful response.
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);//出错
                        loadDataLayout.setErrorText(describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));//无网络
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getSysMsg();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // page is advanced before the request, so the next response is treated as an appended
        // page.
        page ++;
        getSysMsg();
    }
}
