/*
 * Shows the user's team: a header with profile and commission figures, and a paged list of members
 * that opens a member's own team screen when tapped. onCreate builds the views and calls
 * getTeamData, which posts the page and stored token to the team endpoint. One response fills both
 * the header text fields and the shared member list behind AdapterTeam, replacing the list on page
 * 1 and appending otherwise. onRefresh and onLoadMore only adjust page and showLoadDataLayout
 * before calling getTeamData again, and LoadDataLayout shows the outcome of each request.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterTeam;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.TeamResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className com.obdetor.ylplatform.mine.MyTeamActivity
 * @description: 我的团队
 */

public class MyTeamActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    private XListView xListView;
    /**
     * Page sent to the server; page 1 replaces the members, and higher values append.
     */
    private int page = 1;
    private AdapterTeam adapterTeam;
    private List<TeamResponse> list;
    private LoadDataLayout loadDataLayout;
    /**
     * Cleared by the first pull gesture and never set back, so only requests made before it show
     * the full-screen LOADING state.
     */
    private boolean showLoadDataLayout = true;
    private CircularImage ciHead;
    private TextView tvName, tvUp, tvNum, tvMoney, tvRate, tvSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        initView();
        getTeamData();
    }

    private void initView() {
        setTitles("我的团队");
        xListView = (XListView) findViewById(R.id.lv_msg_list);
        xListView.setTempView(false);
        // The header is inflated without a parent and added before setAdapter; its text views are
        // kept as fields so each response can refill them.
        View headView = getLayoutInflater().inflate(R.layout.view_my_team_head, null);
        ciHead = (CircularImage) headView.findViewById(R.id.ci_my_team_head_head);
        tvName = (TextView) headView.findViewById(R.id.tv_my_team_head_name);
        tvUp = (TextView) headView.findViewById(R.id.tv_my_team_head_up);
        tvNum = (TextView) headView.findViewById(R.id.tv_my_team_head_num);
        tvMoney = (TextView) headView.findViewById(R.id.tv_my_team_head_money);
        tvRate = (TextView) headView.findViewById(R.id.tv_my_team_head_rate);
        tvSize = (TextView) headView.findViewById(R.id.tv_my_team_head_size);
        // The share button in the header is handled by this activity's onClick.
        headView.findViewById(R.id.tv_my_team_head_share).setOnClickListener(this);
        list = new ArrayList<>();
        adapterTeam = new AdapterTeam(this, list);
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapterTeam);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more is disabled while pull-to-refresh stays on.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // A retry from the error screen repeats the request for the current page.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getTeamData();
            }
        });
    }

    public void getTeamData() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, this, "https://www.platform.example/mapi/index.php?act=uc_index&act_2=team", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String result, String describe) {
                try {
                    // SUCCESS is set before any field is read; a missing key makes getString
                    // throw, and the catch switches the status back to ERROR.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("data");
                    TeamResponse response;

                    // The avatar comes from the "head" extra of the launching intent, not from the
                    // response, with default_head as the placeholder.
                    Utils.showImage(MyTeamActivity.this, getIntent().getStringExtra("head"), R.drawable.default_head, ciHead);
                    tvName.setText(object.getString("name"));//姓名
                    // The recommender's name is read from the nested tuijian_name object, so that
                    // key must hold an object with a user_name field.
                    tvUp.setText("推荐人：" + object.getJSONObject("tuijian_name").getString("user_name"));//推荐人
                    // Both the total-count line and the main-team line print the response's
                    // total_page value.
                    tvNum.setText("当前团队总人数：" + object.getString("total_page") + "人");//团队总人数
                    tvMoney.setText(object.getString("money"));
                    tvRate.setText("(当前佣金收益比例：" + object.getString("scale") + "%)");//当前佣金收益比例
                    tvSize.setText("主团队成员：" + object.getString("total_page") + "人");
                    int length = array.length();
                    // Utils.onLoad receives the number of members in this page before the list is
                    // touched.
                    Utils.onLoad(true, length, xListView);
                    if (page == 1)
                        list.clear();
                    for (int i = 0; i < length; i++) {
                        // object is reused for each array element; the header fields have already
                        // been read from the top-level object by this point.
                        object = array.getJSONObject(i);
                        response = new Gson().fromJson(object.toString(), TeamResponse.class);
                        list.add(response);
                    }
                    adapterTeam.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.onLoad(false, 0, xListView);
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    // The adapter is notified even on failure, so any rows added before the
                    // exception are still drawn.
                    adapterTeam.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.onLoad(false, 0, xListView);
                // Transport errors show NO_NETWORK; server-reported failures and parse errors show
                // ERROR.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_my_team_head_share://分享
                startActivity(new Intent(MyTeamActivity.this, InviteActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeamResponse response = (TeamResponse) parent.getItemAtPosition(position);
        // A tap on the header row gives a null item, because the header was added without data,
        // and the tap is ignored.
        if (response == null)
            return;
        Bundle mBundle = new Bundle();
        // The member screen gets the name currently shown in the header and the tapped
        // TeamResponse as a Serializable extra.
        mBundle.putString("name", tvName.getText().toString());
        mBundle.putSerializable("data", response);
        startActivity(new Intent(MyTeamActivity.this, HisTeamActivity.class).putExtras(mBundle));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Page 1 makes the success handler clear the members before adding the new ones.
        page = 1;
        getTeamData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page is increased first, so the response is appended after the members already
        // shown.
        page++;
        getTeamData();
    }
}
