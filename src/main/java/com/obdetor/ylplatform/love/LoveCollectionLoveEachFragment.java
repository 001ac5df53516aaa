/*
 * Shows a paged list of collected entries requested with type 3, but only after the user passes a
 * membership check. Creating the view fetches the user info, whose union_id feeds a type 1
 * membership query; if that does not grant access a type 2 query is tried, and only a pass loads
 * page 1 of the list. Pull refresh and load more then call the list loader directly and skip the
 * check. Tapping the empty text or the overlay's reload control reruns the whole chain from the
 * user info. The page, list and showLoadDataLayout fields are shared by all of these callbacks.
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
 * 爱情:收藏 相互爱慕
 */
public class LoveCollectionLoveEachFragment extends BaseFragment
        implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
    private XListView xListView;
    private List<HistoryListResponse.HistoryList> list;
    private AdapterLoveMan adapter;
    private boolean showLoadDataLayout=true;
    private LoadDataLayout loadDataLayout;
    /**
     * 1-based page number sent with each list request; page 1 also means the reply replaces the
     * rows instead of being appended.
     */
    private int page=1;
    private TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // fragment_xlist supplies the list view, the empty text and the loading overlay that
        // initViews looks up by id.
        View view=inflater.inflate(R.layout.fragment_xlist,container,false);

        initViews(view);
        // The list is not requested here; it loads only when the membership chain reaches
        // getCollectionList.
        getUserInfo();

        return view;
    }

    private void initViews(View view) {
        xListView=view.findViewById(R.id.xlv_list);
        list=new ArrayList<>();

        // The adapter is built with this list, and every later change to the list is followed by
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
                // Resetting to page 1 makes the next successful reply clear the old rows; the tap
                // reruns the whole membership chain, not just the list load.
                page=1;
                getUserInfo();
            }
        });

        loadDataLayout=view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // The overlay's reload control performs the same restart as a tap on the empty
                // text.
                page=1;
                getUserInfo();
            }
        });
    }

    private void getUserInfo() {
        final HashMap<String,String>map=new HashMap<>();
        // Posts an empty parameter map and uses only union_id from the reply. A failed request or
        // no network shows a toast and ends the chain, so the list stays unloaded.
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
        // First membership check, sent with type 1. Access needs limit_time to be set, still in
        // the future according to Utils.getTimeStamp, and vip_level to be 1, 2 or 3; every other
        // successful reply falls through to the type 2 check.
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
                            // Example: a limit_time one day ahead with vip_level 2 loads the list,
                            // while the same time with vip_level 0, or any limit_time already
                            // past, goes on to getUserVip2.
                            if (System.currentTimeMillis() < Utils.getTimeStamp(obj.limit_time)) {
                                if (obj.vip_level == 3 || obj.vip_level == 2 || obj.vip_level == 1) {
                                    getCollectionList();
                                } else getUserVip2(union_id);
                            } else getUserVip2(union_id);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // A failure reported by the server stops here with its message; only the
                        // no-network case below falls through to the type 2 check.
                        Utils.showToast(activity, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> getUserVip2(union_id));
    }

    private void getUserVip2(String union_id) {
        Map<String, String> map = new HashMap<>();
        map.put("union_id", union_id);
        // Second check, type 2: vip_level is ignored and access depends only on limit_time, parsed
        // with Utils.dateToStamp, being later than now. Any other outcome, including no network,
        // ends with the VIP-only toast and no list.
        map.put("type", "2");
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/Vip/userVip", map,
                Vip1V1LevelResponse.class,
                new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
                    @Override
                    public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
                        // If dateToStamp throws, the exception is logged and the VIP-only notice
                        // is shown.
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
        // Only the first load shows the LOADING overlay. Pull refresh and load more clear the
        // flag, and nothing sets it back.
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String,String>map=new HashMap<>();
        map.put("page",String.valueOf(page));
        // Asks for one page with type 3; page is read from the field at call time, so callers set
        // it before calling.
        map.put("type","3");
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/love/collectLoveList", map,
                HistoryListResponse.class, new JsonHttpRepSuccessListener<HistoryListResponse>() {

                    @Override
                    public void onRequestSuccess(HistoryListResponse obj, String describe) {
                        // Replaces whatever status the overlay showed, including an earlier ERROR
                        // or NO_NETWORK.
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Page 1 replaces the rows and later pages append: 10 rows from page 1
                        // followed by 10 from page 2 show 20.
                        if (page==1)
                            list.clear();
                        // Utils.onLoad gets this page's item count and the list view before the
                        // new rows are added.
                        Utils.onLoad(true,obj.data.size(),xListView);

                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                        // The empty text becomes the list's empty view only once a reply has
                        // succeeded.
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // A failed first page keeps page at 1, so a retry asks for page 1 again.
                        if (page>1)
                            page--;
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                },(isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    if (page>1)
                        page--;
                    // No network shows its own overlay state rather than error text.
                    loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                });
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout=false;
        // Refresh goes straight to the list request and does not rerun the membership check.
        page=1;
        getCollectionList();

    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout=false;
        // page is advanced before the request goes out and is stepped back if that request
        // fails.
        page++;
        getCollectionList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through parent.getItemAtPosition, so the AdapterView maps the clicked
        // position to its item rather than this code indexing list directly.
        HistoryListResponse.HistoryList bean=(HistoryListResponse.HistoryList)
                parent.getItemAtPosition(position);
        // Only the entry's id is passed, under the extra key id.
        startActivity(new Intent(activity,LoveDetailsActivity.class)
                .putExtra("id",bean.id));
    }
}
