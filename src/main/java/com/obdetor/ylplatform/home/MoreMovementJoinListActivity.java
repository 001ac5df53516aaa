/*
 * Loads the participants of one item, requested with type "1", into a grid and opens a
 * participant's friend page on tap. initView must run before getMovementDetailsData, since the
 * request callbacks use loadDataLayout, list and adapterJoin, which are all created there. A
 * single list instance is shared with AdapterJoin and refilled in place on each response. Both the
 * first load in onCreate and the reload listener go through the same request method, and the
 * response is not paged.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterJoin;
import com.obdetor.ylplatform.friend.FriendPageActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.MovementDetailsResponse;
import com.obdetor.ylplatform.view.MyGridViewNoLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MoreMovementJoinListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Taken from the "mid" extra in initView and used as the id parameter of every request,
     * including reloads.
     */
    private String moveId;
    private AdapterJoin adapterJoin;
    private List<MovementDetailsResponse.Joined> list;
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_join_list);
        initView();
        getMovementDetailsData();
    }

    private void initView() {
        setTitles("所有参与者");
        moveId = getIntent().getStringExtra("mid");
        MyGridViewNoLine mgvMovementDetailsPics = (MyGridViewNoLine) findViewById(R.id.mgv_movement_details_pics);
        list = new ArrayList<>();
        adapterJoin = new AdapterJoin(this, list);
        mgvMovementDetailsPics.setAdapter(adapterJoin);
        mgvMovementDetailsPics.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMovementDetailsData();
            }
        });
    }

    /**
     * Shows LOADING, posts id, type and token, and on success swaps the whole list, so calling it
     * again never leaves duplicates.
     */
    public void getMovementDetailsData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("id", moveId);
        params.put("type", "1");
        params.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, this, "https://www.app-server.example/mapi/index.php?act=deal_detail&act_2=index", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String s, String describe) {
                try {
                    // The layout is marked SUCCESS before the JSON is read, so an exception while
                    // parsing, for example a missing data object or a null join_num inside addAll,
                    // is only printed and the previous rows remain.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject jsonObject = new JSONObject(s);
                    MovementDetailsResponse response = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), MovementDetailsResponse.class);
                    list.clear();
                    list.addAll(response.join_num);
                    adapterJoin.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                // Server-side failure and network error end in different states: ERROR here,
                // NO_NETWORK in the error callback.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter returning a Joined at the tapped position; the friend page
        // receives its user_id under "uid".
        MovementDetailsResponse.Joined bean = (MovementDetailsResponse.Joined) parent.getItemAtPosition(position);
        startActivity(new Intent(this, FriendPageActivity.class).putExtra("uid", bean.user_id));
    }
}
