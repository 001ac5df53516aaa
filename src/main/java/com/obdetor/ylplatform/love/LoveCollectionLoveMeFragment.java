/*
 * Shows a paged list of collected entries requested with type 2, loaded only after the user passes
 * a two-step membership check. The view's creation requests the user info, and its union_id drives
 * a type 1 membership query that falls back to a type 2 query when it does not grant access. Only
 * a passing check calls getCollectionList for page 1. Pull refresh and load more reload the list
 * without repeating the check, while the empty-text tap and the overlay reload restart from the
 * user info. All callbacks share the page, list and showLoadDataLayout fields.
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
import com.obdetor.ylplatform.response.Vip1V1LevelResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 爱情：收藏：爱慕我的
 */
public class LoveCollectionLoveMeFragment extends BaseFragment
        implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
    private XListView xListView;
    private List<HistoryListResponse.HistoryList> list;
    private AdapterLoveMan adapter;
    private boolean showLoadDataLayout=true;
    private LoadDataLayout loadDataLayout;
    /**
     * 1-based page sent with each list request; when page is 1 a successful reply replaces the
     * rows rather than appending.
     */
    private int page=1;
    private TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // fragment_xlist provides the list view, the empty text and the loading overlay found in
        // initViews.
        View view=inflater.inflate(R.layout.fragment_xlist,container,false);

        initViews(view);

        // The list is requested only once the membership chain started here grants access.
        getUserInfo();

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
                // With page reset to 1 the next successful reply clears the old rows; the tap
                // repeats the full chain from the user info.
                page=1;
                getUserInfo();
            }
        });
        loadDataLayout=view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // The overlay's reload control restarts the same way as a tap on the empty text.
                page=1;
                getUserInfo();
            }
        });
    }

    private void getUserInfo() {
        final HashMap<String,String>map=new HashMap<>();
        // Sends an empty parameter map and passes only union_id on; a failed request or no network
        // shows a toast, and the chain stops with no list.
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/userInfoo", map,
                UserInfoResponse.class,new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        getUserVip(obj.union_id);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(activity,describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        Utils.showToast(activity,"网络开小差啦"));
    }

    /**
     * 判断vip
     */
    private void getUserVip(final String union_id) {
        // Type 1 check: the list loads only when limit_time is non-empty, Utils.getTimeStamp puts
        // it after now, and vip_level is 1, 2 or 3. Any other successful reply, and the no-network
        // case, moves on to the type 2 check.
        Map<String,String>map=new HashMap<>();
        map.put("union_id", union_id);
        map.put("type", "1");
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/Vip/userVip", map,
                Vip1V1LevelResponse.class, new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
                    @Override
                    public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
                        if (Utils.isEmpty(obj.limit_time)) {
                            getUserVip2(union_id);
                        } else {
                            // Example: limit_time a week ahead with vip_level 3 loads the list; a
                            // past limit_time, or a future one with vip_level 4, calls getUserVip2
                            // instead.
                            if (System.currentTimeMillis() < Utils.getTimeStamp(obj.limit_time)) {
                                if (obj.vip_level == 3 || obj.vip_level == 2 || obj.vip_level == 1) {
                                    getCollectionList();
                                } else getUserVip2(union_id);
                            } else getUserVip2(union_id);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // A server-reported failure ends the chain here with its message and does
                        // not try the type 2 check.
                        Utils.showToast(activity, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> getUserVip2(union_id));
    }

    private void getUserVip2(String union_id) {
        Map<String, String> map = new HashMap<>();
        map.put("union_id", union_id);
        // Type 2 check: vip_level is not read, and only a non-empty limit_time that
        // Utils.dateToStamp places after now loads the list. An empty or past time, or no network,
        // shows the VIP-only toast.
        map.put("type", "2");
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/Vip/userVip", map,
                Vip1V1LevelResponse.class,
                new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
                    @Override
                    public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
                        // An exception from dateToStamp is printed and shows the VIP-only notice.
                        try {
                            if (!Utils.isEmpty(obj.limit_time) && Utils.dateToStamp(obj.limit_time) > System.currentTimeMillis())
                                getCollectionList();
                            else Utils.showToast(activity, "该功能为VIP专享");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.showToast(activity, "该功能为VIP专享");
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(activity, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        Utils.showToast(activity, "该功能为VIP专享"));
    }

    private void getCollectionList() {
        // The LOADING overlay is shown only for loads before the first pull refresh or load
        // more, which clear the flag for good.
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String,String>map=new HashMap<>();
        map.put("page",String.valueOf(page));
        // Requests one page with type 2; the page value comes from the field at call time, so
        // callers set it first.
        map.put("type","2");
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/love/collectLoveList", map,
                HistoryListResponse.class, new JsonHttpRepSuccessListener<HistoryListResponse>() {

                    @Override
                    public void onRequestSuccess(HistoryListResponse obj, String describe) {
                        // Replaces whatever status the overlay held, including ERROR or NO_NETWORK
                        // from an earlier attempt.
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Page 1 replaces the rows and later pages append: 10 rows from page 1 and
                        // 10 from page 2 leave 20 shown.
                        if (page==1)
                            list.clear();
                        // Utils.onLoad gets this page's item count and the list view before the
                        // new rows are added.
                        Utils.onLoad(true,obj.data.size(),xListView);

                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                        // The empty text is attached as the empty view only after a reply has
                        // succeeded.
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
        // Refresh calls the list request directly, without repeating the membership check.
        page=1;
        getCollectionList();

    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout=false;
        // page moves on before the request is sent, so its reply is appended after the rows
        // already shown.
        page++;
        getCollectionList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through parent.getItemAtPosition, so the AdapterView maps the clicked
        // position to its item.
        HistoryListResponse.HistoryList bean=(HistoryListResponse.HistoryList)
                parent.getItemAtPosition(position);
        // Only the entry's id is passed, under the extra key id.
        startActivity(new Intent(activity,LoveDetailsActivity.class)
                .putExtra("id",bean.id));
    }
}
