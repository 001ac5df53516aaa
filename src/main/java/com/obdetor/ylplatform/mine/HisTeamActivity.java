/*
 * Lists the team of the member passed in the "data" extra, under a header with that member's
 * avatar, name, referrer (from the "name" extra) and two counts. getTeamData posts page, token and
 * the member's id, fills the header counts, and adds Gson-parsed TeamResponse rows to list, which
 * AdapterTeam reads. onRefresh, onLoadMore and the reload listener share the page and
 * showLoadDataLayout fields. The full-screen loading state shows only until the first pull
 * gesture. A reply for page 1 replaces the rows, and later pages append to them. The header's
 * share view opens InviteActivity.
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

public class HisTeamActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private AdapterTeam adapterTeam;
    /**
     * The same list instance is held by adapterTeam, so rows are changed in place and then
     * announced with notifyDataSetChanged.
     */
    private List<TeamResponse> list;
    /**
     * The member whose team is shown; its user_id is sent as the request's "id".
     */
    private TeamResponse data;
    private CircularImage ciHead;
    private TextView tvName;
    private TextView tvUp;
    private TextView tvNum;
    private TextView tvSize;
    private XListView xListView;
    /**
     * One-based page number, read again inside the response callback to decide between clearing
     * and appending.
     */
    private int page = 1;
    private LoadDataLayout loadDataLayout;
    /**
     * Starts true so the first load covers the screen; pull gestures set it to false for the life
     * of the activity.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        initView();
        getTeamData();
    }

    private void initView() {
        // The extra must be a serialized TeamResponse; anything else fails this cast, and a
        // missing one fails on the next line.
        data = (TeamResponse) getIntent().getSerializableExtra("data");
        setTitles(data.user_name + "的团队");
        xListView = findViewById(R.id.lv_msg_list);
        xListView.setTempView(false);
        View view = getLayoutInflater().inflate(R.layout.view_his_team_head, null);
        ciHead = view.findViewById(R.id.ci_his_team_head_head);
        tvName = view.findViewById(R.id.tv_his_team_head_name);
        tvUp = view.findViewById(R.id.tv_his_team_head_up);
        tvNum = view.findViewById(R.id.tv_his_team_head_num);
        tvSize = view.findViewById(R.id.tv_his_team_head_size);
        Utils.showImage(HisTeamActivity.this, data.user_image, R.drawable.default_head, ciHead);
        tvName.setText(data.user_name);
        tvUp.setText("推荐人：" + getIntent().getStringExtra("name"));
        view.findViewById(R.id.tv_his_team_head_share).setOnClickListener(this);
        list = new ArrayList<>();
        adapterTeam = new AdapterTeam(this, list);
        // The inflated view becomes a list header, so it scrolls with the team rows instead of
        // staying fixed.
        xListView.addHeaderView(view);
        xListView.setAdapter(adapterTeam);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        // A reload resends the current page and keeps the current showLoadDataLayout value.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getTeamData();
            }
        });
    }

    public void getTeamData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("token", preferences.getToken());
        params.put("id", data.user_id);
        AsynHttpRequest.httpPost(false, this, "https://api.example/mapi/index.php?act=uc_index&act_2=affiliate", params,
                new JsonHttpRepSuccessListener<String>() {

                    @Override
                    public void onRequestSuccess(String str, String describe) {
                        try {
                            // SUCCESS is set before parsing; if parsing throws, the catch block
                            // switches the layout to ERROR.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            JSONObject object = new JSONObject(str);
                            // Both header labels are filled from the same "total_page" field of
                            // the reply.
                            tvNum.setText("当前团队总人数：" + object.getString("total_page") + "人");
                            tvSize.setText("主团队成员：" + object.getString("total_page") + "人");
                            JSONArray jsonArray = object.getJSONArray("data");
                            int length = jsonArray.length();
                            Utils.onLoad(true, length, xListView);
                            // After a refresh, page is 1, so the old rows are dropped before the
                            // new ones are added. With page 2 the rows are appended to the
                            // existing ones.
                            if (page == 1) {
                                list.clear();
                            }
                            for (int i = 0; i < length; i++) {
                                // Each element is turned back into a JSON string and parsed by
                                // Gson into its own TeamResponse.
                                TeamResponse response = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), TeamResponse.class);
                                list.add(response);
                            }
                            adapterTeam.notifyDataSetChanged();
                        } catch (Exception e) {
                            // Missing keys or a "data" field that is not an array end here, and
                            // the error state with its reload option is shown.
                            e.printStackTrace();
                            Utils.onLoad(false, 0, xListView);
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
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
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // A refresh always restarts from the first page, whatever has been loaded so far.
        page = 1;
        getTeamData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Moves to the next page, for example from 1 to 2, and the reply is appended because page
        // is no longer 1.
        page = page + 1;
        getTeamData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_his_team_head_share:
                startActivity(new Intent(HisTeamActivity.this, InviteActivity.class));
                break;
        }
    }
}
