/*
 * Shows the user's earnings: a header with the total and the voice and video per-minute prices
 * from user info, and a paged list of income records from the myIncome endpoint, 20 per page.
 * onCreate loads the first page of the list once. onResume fetches user info again each time the
 * screen returns, so the header reflects changes made while it was hidden, such as in
 * LoveIncomeEditActivity opened from the edit button. Refresh, load-more and the empty-view retry
 * share one page counter. A successful response clears the list for page 1 and appends otherwise,
 * and a failure steps the page back and shows a toast.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterLoveIncome;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveIncomeResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收益明细
 */
public class LoveIncomeActivity extends BaseActivity implements XListView.IXListViewListener {

    private TextView tvTotal, tvVoice, tvVideo, tvEmpty;
    private XListView xListView;
    private AdapterLoveIncome adapter;
    private List<LoveIncomeResponse.LoveIncome> list;

    /**
     * One-based page counter shared by refresh, load-more and the empty-view retry.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_love_income);
        initViews();
        // The list loads only here; the header loads in onResume, which follows onCreate, so both
        // requests go out on first open.
        getLoveIncome();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queried on every resume so the header stays current; refresh does not update it.
        getUserInfo();
    }

    private void initViews() {
        setTitles("我的收益");
        tvTotal = (TextView) findViewById(R.id.tv_love_income_total);
        tvVoice = (TextView) findViewById(R.id.tv_love_income_voice);
        tvVideo = (TextView) findViewById(R.id.tv_love_income_video);
        findViewById(R.id.tv_love_income_edit).setOnClickListener(this);
        xListView = (XListView) findViewById(R.id.xlv_love_income);
        list = new ArrayList<>();
        adapter = new AdapterLoveIncome(this, list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled, so only onCreate, refresh or the empty-view tap load the
        // first page.
        xListView.setPullLoadEnable(false);
        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getLoveIncome();
            }
        });
    }

//    获取个人信息
    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", map,
                UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        // Amounts are shown as the server sends them, with only a ￥ prefix and
                        // fixed labels added.
                        tvTotal.setText("￥" + obj.total_money);
                        tvVoice.setText("语音聊天：￥" + obj.voice_price + "/分钟");
                        tvVideo.setText("视频聊天：￥" + obj.video_price + "/分钟");
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(LoveIncomeActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveIncomeActivity.this, "网络开小差啦"));
    }

    //    获取列表
    private void getLoveIncome() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        // Fixed page size of 20 records per request.
        map.put("limit", "20");
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/myIncome", map,
                LoveIncomeResponse.class, new JsonHttpRepSuccessListener<LoveIncomeResponse>() {
                    @Override
                    public void onRequestSuccess(LoveIncomeResponse obj, String describe) {
                        // Page 1 replaces the list; later pages append, e.g. page 2's records
                        // follow the first 20 rows.
                        if (page == 1) {
                            list.clear();
                        }
                        Utils.onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // Uses page as it is when the callback runs: load-more to page 3 failing
                        // sets page back to 2, and page 1 is never decremented.
                        if (page > 1) {
                            page = page - 1;
                        }
                        // Failure passes false and a count of 0 to Utils.onLoad, where success
                        // passes true and the number of records received.
                        Utils.onLoad(false, 0, xListView);
                        Utils.showToast(LoveIncomeActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    // A network failure rolls back the page the same way as a server failure, then
                    // shows the generic network toast.
                    if (page > 1) {
                        page = page - 1;
                    }
                    Utils.onLoad(false, 0, xListView);
                    Utils.showToast(LoveIncomeActivity.this, "网络开小差啦");
                });
    }

    @Override
    public void onRefresh() {
        // Restarts from the first page; the next success clears the list.
        page = 1;
        getLoveIncome();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request and is stepped back if the request fails.
        page = page + 1;
        getLoveIncome();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the edit button is handled here; other ids reach only the base class.
        switch (v.getId()) {
            case R.id.tv_love_income_edit:
                startActivity(new Intent(this, LoveIncomeEditActivity.class));
                break;
        }
    }
}
