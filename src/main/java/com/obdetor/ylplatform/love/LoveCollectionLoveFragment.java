/*
 * Shows a paged list of collected entries requested with type 1, with no membership check in front
 * of it. Creating the view starts the user-info request and the page 1 list request together, and
 * neither waits for the other. Pull refresh, load more, the empty-text tap and the overlay reload
 * all set the shared page field and then call the same list loader.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterLoveMan;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HistoryListResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 爱情:收藏，我爱慕的
 */
public class LoveCollectionLoveFragment extends BaseFragment
        implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private List<HistoryListResponse.HistoryList> list;
    private AdapterLoveMan adapter;
    private boolean showLoadDataLayout=true;
    private UserInfoResponse obj;
    private TextView tvEmpty;
    /**
     * 1-based page sent with each list request; page 1 clears the existing rows when its reply
     * succeeds.
     */
    private int page=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_xlist,container,false);

        initViews(view);
        getUserInfo();
        // Both requests are asynchronous, and the list request does not use anything from the
        // user-info reply.
        getCollectionList();

        return view;
    }

    private void initViews(View view) {
        xListView=view.findViewById(R.id.xlv_list);
        list=new ArrayList<>();

        // The adapter is built with this list, and each change to the list is followed by
        // notifyDataSetChanged.
        adapter=new AdapterLoveMan(activity,list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load more starts disabled here.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty=view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty text reloads page 1 of the list directly, with no user-info
                // request.
                page=1;
                getCollectionList();
            }
        });

        loadDataLayout=view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page=1;
                getCollectionList();
            }
        });

    }
    private void getCollectionList() {
        // The LOADING overlay appears only until the first pull refresh or load more clears the
        // flag.
        if (showLoadDataLayout)
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String,String>map=new HashMap<>();
        map.put("page",String.valueOf(page));
        // Type 1 is the only parameter besides page that this request sends; the page value is
        // read from the field when the call is made.
        map.put("type","1");
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/love/collectLoveList", map,
                HistoryListResponse.class, new JsonHttpRepSuccessListener<HistoryListResponse>() {

                    @Override
                    public void onRequestSuccess(HistoryListResponse obj, String describe) {
                        // Replaces any earlier ERROR or NO_NETWORK status left on the overlay.
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Page 1 replaces the rows and later pages append: 10 rows from page 1
                        // followed by 10 from page 2 show 20.
                        if (page==1)
                            list.clear();
                        // Utils.onLoad receives this page's item count and the list view before
                        // the rows are added.
                        Utils.onLoad(true,obj.data.size(),xListView);

                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();

                        // The empty text becomes the list's empty view only after the first
                        // successful reply.
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        // The server's message is shown as the overlay's error text.
                        loadDataLayout.setErrorText(describe);
                    }
                },(isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }


    @Override
    public void onRefresh() {
        showLoadDataLayout=false;
        // Refresh resets to page 1 so that the reply replaces the rows instead of appending them.
        page=1;
        getCollectionList();

    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout=false;
        // page is advanced before the request goes out, so its reply is appended after the rows
        // already shown.
        page++;
        getCollectionList();
    }

    private void getUserInfo() {
        final HashMap<String,String>map=new HashMap<>();
        // Posts an empty map and keeps the reply in the obj field; a failure or no network shows a
        // toast and does not affect the list.
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/userInfoo", map,
                UserInfoResponse.class,new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        LoveCollectionLoveFragment.this.obj=obj;
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(activity,describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        Utils.showToast(activity,"网络开小差啦"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through parent.getItemAtPosition, so the AdapterView maps the clicked
        // position to its item.
        HistoryListResponse.HistoryList bean=(HistoryListResponse.HistoryList)
                parent.getItemAtPosition(position);
        startActivity(new Intent(activity,LoveDetailsActivity.class)
        .putExtra("id",bean.id));
    }
}
