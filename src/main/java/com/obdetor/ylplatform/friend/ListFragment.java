/*
 * Shows the current user's friend list, fetched from the friend_list endpoint with type "1" and
 * the stored token. The first fetch runs when the view is first built. Later fetches come from
 * pull to refresh, the retry action of loadDataLayout or a tap on the empty placeholder, and each
 * one replaces the whole list. Load-more is turned off and onLoadMore does nothing. The
 * showLoadDataLayout flag decides whether a fetch first switches to the full loading state.
 */
package com.obdetor.ylplatform.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterFriendItem;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UserResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView xListView;
    private List<UserResponse> list;
    private AdapterFriendItem adapterFriendItem;
    private LoadDataLayout loadDataLayout;
    private View view;
    /**
     * True until the first pull to refresh. onRefresh sets it to false and nothing sets it back,
     * so from then on every fetch, retries included, skips the LOADING state.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the first fetch happen once per fragment instance; later calls return the
        // cached view with its current rows.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
            getFriendData();
        }
        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.lv_friend_list);
        xListView.setTempView(false);
        list = new ArrayList<>();
        adapterFriendItem = new AdapterFriendItem(activity, list);
        // A blank 80dp footer leaves space under the last row.
        View footerView = new View(activity);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(activity, 80F)));
        xListView.addFooterView(footerView);
        xListView.setAdapter(adapterFriendItem);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int currentStatus) {
                getFriendData();
            }
        });

        // Tapping the empty placeholder repeats the fetch.
        View emptyView = view.findViewById(R.id.empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFriendData();
            }
        });
    }

    public void getFriendData() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        // Type "1" selects this list; NewFragment calls the same endpoint with type "2".
        map.put("type", "1");
        map.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, activity, "https://api.example/mapi/index.php?act=friend&act_2=friend_list", map,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String json,String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            JSONObject jsonObject = new JSONObject(json);
                            // optJSONArray yields null when "data" is missing or is not an array.
                            // Size then becomes 0, so the list is cleared and the empty view
                            // appears instead of an error.
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            int size = jsonArray == null ? 0 : jsonArray.length();
                            Utils.onLoad(false, 0, xListView);
                            list.clear();
                            for (int i = 0; i < size ; i++) {
                                JSONObject job = jsonArray.getJSONObject(i);
                                // Gson maps each array element to one UserResponse, keeping the
                                // server's order.
                                UserResponse response = new Gson().fromJson(job.toString().trim(), UserResponse.class);
                                list.add(response);
                            }
                            adapterFriendItem.notifyDataSetChanged();
                            xListView.setEmptyView(view.findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data,String describe) {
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
    public void onRefresh() {
        // Called by the list view's pull to refresh. The flag is cleared before fetching, so the
        // refresh does not switch to the loading layout.
        showLoadDataLayout = false;
        getFriendData();
    }

    @Override
    public void onLoadMore() {

    }
}
