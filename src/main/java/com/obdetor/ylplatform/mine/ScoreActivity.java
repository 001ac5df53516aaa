/*
 * Shows the user's point balance and a short preview of point records. onCreate builds the views
 * and fires one POST carrying the page number and the stored token. The success callback writes
 * the balance into the header and fills the shared list that the adapter reads, keeping at most
 * three records. A LoadDataLayout is switched between loading, success, error and no-network
 * states by the callbacks, and its reload action repeats the same request. Tapping the more icon
 * opens the full record screen.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterScore;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.ScoreResponse;
import com.obdetor.ylplatform.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的积分页面
 */
public class ScoreActivity extends BaseActivity {

    private MyListView listView;
    private TextView tvScore;

    private LoadDataLayout loadDataLayout;

    /**
     * Filled in place rather than replaced, because this instance is the one given to AdapterScore
     * in initView.
     */
    private List<ScoreResponse> list;
    private AdapterScore adapterScore;

    /**
     * Sent as the page parameter. Nothing in this screen changes it, so every request asks for
     * page 1 and replaces the list.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_score);
        // initView must run first, because getMyScoreData sets the status on loadDataLayout and
        // fills list, and initView creates both.
        initView();
        getMyScoreData();
    }

    private void initView() {
        setTitles("我的积分");
        listView = (MyListView) findViewById(R.id.lv_score_list);
        tvScore = (TextView) findViewById(R.id.tv_score_amount);

        list = new ArrayList<>();
        adapterScore = new AdapterScore(this, list);
        listView.setAdapter(adapterScore);

        // The activity itself is the listener; onClick below routes the tap by view id.
        findViewById(R.id.iv_score_more).setOnClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMyScoreData();
            }
        });
    }

    /**
     * 获取个人中心积分列表
     */
    public void getMyScoreData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("token", preferences.getToken());
        // The success listener also receives onRequestFail, which shows the error state. The
        // second listener's onError always shows the no-network state, whatever flag or status
        // code it is given.
        AsynHttpRequest.httpPost(false, ScoreActivity.this, "https://api.example/mapi/index.php?act=uc_account&act_2=account_point", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String data, String describe) {
                try {
                    // Success is set before parsing; if parsing then throws, the catch replaces it
                    // with the error state.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray array = jsonObject.getJSONArray("data");
                    // A missing point or data key makes getString or getJSONArray throw, which
                    // lands in the catch with the error state.
                    tvScore.setText(jsonObject.getString("point"));
                    int length = array.length();
                    // Preview cap: with 10 records in data only the first 3 are shown; with 2,
                    // both are shown.
                    if (length > 3) {
                        length = 3;
                    }
                    // On page 1 the previous rows are dropped so that a reload does not duplicate
                    // them; since page stays 1 here, each successful response replaces the list.
                    if (page == 1) {
                        list.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject job = array.getJSONObject(i);
                        // Each element is serialized back to text and mapped by a new Gson
                        // instance onto ScoreResponse.
                        ScoreResponse response = new Gson().fromJson(job.toString().trim(), ScoreResponse.class);
                        list.add(response);
                    }
                    adapterScore.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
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
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_score_more:
                // The full history with pull-to-refresh is shown by ScoreAllActivity.
                startActivity(new Intent(this, ScoreAllActivity.class));
                break;
            default:
                break;
        }
    }

}
