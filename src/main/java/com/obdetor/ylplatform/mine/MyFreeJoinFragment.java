/*
 * Shows a paged, pull-to-refresh list of the user's joined items of deal type 2, and opens the
 * detail screen for a tapped row. The view is inflated once, and the first page is requested right
 * away. getMyJoinData posts the page number and token, parses the "data" array with Gson, and then
 * clears or extends the list it shares with the adapter, depending on the page. Refresh resets the
 * page to 1 and load-more increments it. Every outcome reports to Utils.onLoad and sets the
 * LoadDataLayout overlay status.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterFreeItemJoin;
import com.obdetor.ylplatform.home.FreeDetailsActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeFreeDataResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFreeJoinFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * Cached root view. Later onCreateView calls reuse it, so the fragment keeps its rows and does
     * not fetch again when its view is recreated.
     */
    private View view;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    /**
     * The adapter holds this same list, so the request callback changes it in place and then
     * notifies the adapter.
     */
    private List<HomeFreeDataResponse> list;
    private AdapterFreeItemJoin adapterFreeItemJoin;
    /**
     * One-based page number sent with every request. Page 1 replaces the list and higher pages
     * append to it.
     */
    private int page=1;
    /**
     * Stays true only until the first refresh or load-more. After that, every request, including
     * reload taps, leaves the overlay as it is instead of switching it to LOADING.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the layout and starts the initial request.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_private, null);
            initView(view);
            getMyJoinData();
        }
       return view;
    }
    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.lv_movement_private_item);
        xListView.setTempView(false);
        list=new ArrayList<>();
        adapterFreeItemJoin = new AdapterFreeItemJoin(activity,list);
        xListView.setAdapter(adapterFreeItemJoin);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMyJoinData();
            }
        });
        // Tapping the empty placeholder repeats the request with the current page value.
        view.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyJoinData();
            }
        });
    }

    public void getMyJoinData(){
        if(showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String,String> maps = new HashMap<>();
        maps.put("page",String.valueOf(page));
        maps.put("token",preferences.getToken());
        // The request differs from the other lists here only in this type value and the
        // act_2=join_project action.
        maps.put("deal_type","2");
        AsynHttpRequest.httpPost(false, activity, "https://api.example/mapi/index.php?act=uc_index&act_2=join_project",maps,new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String responses, String describe) {
                try {
                    org.json.JSONObject json=new JSONObject(responses);
                    JSONArray jsonArray1 = json.getJSONArray("data");
                    // Reached only once the "data" array was found. A missing key throws first and
                    // ends in the catch, which shows ERROR.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int size = jsonArray1.length();
                    // Utils.onLoad is told the request succeeded and how many rows this page
                    // brought, for example 0 for an empty page.
                    Utils.onLoad(true,size,xListView);
                    // Example: a refresh sets page to 1, so 10 old rows are dropped and replaced
                    // by this response's rows. On page 2 the new rows are appended after the
                    // existing ones.
                    if(page==1){
                        list.clear();
                    }
                    for (int i=0;i<size;i++){
                        JSONObject obj = jsonArray1.getJSONObject(i);
                        // Each element is turned back into text and mapped onto
                        // HomeFreeDataResponse. A malformed element throws and leaves the loop.
                        HomeFreeDataResponse response=new Gson().fromJson(obj.toString().trim(), HomeFreeDataResponse.class);
                        list.add(response);
                    }
                    adapterFreeItemJoin.notifyDataSetChanged();
                    // The empty view is attached only after a successful response, so the
                    // placeholder cannot appear while the first request is still pending.
                    xListView.setEmptyView(view.findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.onLoad(false,0,xListView);
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {//网络请求失败回调
                // On a failure reported by the server, Utils.onLoad is told of a failure with zero
                // rows, and the overlay switches to its error state with a reload action.
                Utils.onLoad(false,0,xListView);
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.onLoad(false,0,xListView);
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 1 without the full-screen loading overlay.
        showLoadDataLayout = false;
        page = 1;
        getMyJoinData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page is advanced before the request is sent.
        page = page + 1;
        getMyJoinData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's deal_id is passed to FreeDetailsActivity as the "mid" extra.
        HomeFreeDataResponse response= (HomeFreeDataResponse) parent.getItemAtPosition(position);
        startActivity(new Intent(activity, FreeDetailsActivity.class).putExtra("mid",response.deal_id));
    }
}
