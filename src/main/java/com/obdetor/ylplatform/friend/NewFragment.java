/*
 * Shows a second list of users from the same friend_list endpoint, requested with type "2" and the
 * stored token, and opens a user's profile page when a row is tapped. Set-up, refresh and retry
 * work as in ListFragment. The first fetch runs when the view is first built; pull to refresh, the
 * retry action and a tap on the empty view fetch again; and each success replaces the whole list.
 * Unlike ListFragment, a response without a "data" array is treated as an error rather than as an
 * empty list. Load-more is turned off and onLoadMore does nothing.
 */
package com.obdetor.ylplatform.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterNewItem;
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

public class NewFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView xListView;
    private List<UserResponse> list;
    private AdapterNewItem adapterNewItem;
    private LoadDataLayout loadDataLayout;
    private View view;
    /**
     * True until the first pull to refresh. Once onRefresh clears it, no later fetch shows the
     * LOADING state.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and the first fetch is made once per fragment instance; afterwards
        // the cached view is returned as it is.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_recommend, null);
            initView(view);
            getFriendData();
        }
        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.lv_friend_recommend);
        xListView.setTempView(false);
        list = new ArrayList<>();
        adapterNewItem = new AdapterNewItem(activity, list);
        View footerView = new View(activity);
        // The 80dp footer is blank spacing. Because it is added without data, getItemAtPosition
        // yields null for it, and onItemClick checks for that.
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(activity, 80F)));
        xListView.addFooterView(footerView);
        xListView.setAdapter(adapterNewItem);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int currentStatus) {
                getFriendData();
            }
        });
        // A tap on the empty placeholder retries the fetch.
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
        map.put("type", "2");
        map.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, activity, "https://api.example/mapi/index.php?act=friend&act_2=friend_list", map,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String json,String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            JSONObject jsonObject = new JSONObject(json);
                            // getJSONArray throws JSONException when "data" is missing or is not
                            // an array, so such a response goes to the catch block and ends in
                            // ERROR.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            int size = jsonArray.length();
                            Utils.onLoad(false, 0, xListView);
                            list.clear();
                            // Gson maps the rows one by one into UserResponse objects, keeping the
                            // server's order.
                            for (int i = 0; i < size ;i ++) {
                                JSONObject job = jsonArray.getJSONObject(i);
                                UserResponse response = new Gson().fromJson(job.toString().trim(), UserResponse.class);
                                list.add(response);
                            }
                            adapterNewItem.notifyDataSetChanged();
                            xListView.setEmptyView(view.findViewById(R.id.empty));
                        } catch (Exception e) {
                            // The catch replaces the SUCCESS set above with ERROR and makes the
                            // same Utils.onLoad call as the other failure paths.
                            e.printStackTrace();
                            Utils.onLoad(false, 0, xListView);
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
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
                        // Every transport error shows NO_NETWORK, whatever isNoNet or the status
                        // code say.
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Footer rows give null here, so tapping the blank spacing does nothing.
        UserResponse response = (UserResponse) parent.getItemAtPosition(position);
        if (response != null) {
            // The row's user_id becomes the "uid" extra, which FriendPageActivity sends as the
            // "id" parameter.
            startActivity(new Intent(activity, FriendPageActivity.class).putExtra("uid", response.user_id));
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the flag before the fetch keeps this pull refresh, and every later fetch, from
        // switching to the loading layout.
        showLoadDataLayout = false;
        getFriendData();
    }

    @Override
    public void onLoadMore() {

    }
}
