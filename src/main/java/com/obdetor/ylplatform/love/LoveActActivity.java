/*
 * Shows one offline event, loaded from loveActivityInfo by the activityId extra, and lets the user
 * sign up for it. A LoadDataLayout moves through LOADING, then SUCCESS, ERROR or NO_NETWORK, and
 * its reload listener repeats the request. A successful load stores the event in obj, shows its
 * image, price and headcount, and disables the signup button if the event has started, is already
 * joined or is full. The button sends obj to ActPayActivity with request code 0, and a RESULT_OK
 * reply marks the event as joined.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.ActivityListResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 线下活动
 */

public class LoveActActivity extends BaseActivity {

    private ImageView ivMain;
    private TextView tvPrice, tvNum;
    private Button btnSubmit;
    private LoadDataLayout loadDataLayout;

    /**
     * Null until the first successful load; onClick passes it on as the "act" extra.
     */
    private ActivityListResponse.ActivityList obj;
    /**
     * Sent as activity_id on the first load and on every reload.
     */
    private String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_love_act);
        initView();
        getActivityDetails();
    }

    private void initView() {
        setTitles("线下活动");
        activityId = getIntent().getStringExtra("activityId");
        ivMain = (ImageView) findViewById(R.id.iv_love_act_main);
        tvPrice = (TextView) findViewById(R.id.tv_love_act_price);
        tvNum = (TextView) findViewById(R.id.tv_love_act_num);
        btnSubmit = (Button) findViewById(R.id.btn_love_act_submit);
        btnSubmit.setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // A reload calls the same method, which resets the status to LOADING first.
        loadDataLayout.setOnReloadListener((v, status) -> {
            getActivityDetails();
        });
    }

    private void getActivityDetails() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        String url = "https://app.example/api/love/loveActivityInfo";
        Map<String, String> map = new HashMap<>();
        map.put("activity_id", activityId);
        AsynHttpRequest.httpPostMAP(this, url, map, ActivityListResponse.ActivityList.class, new
                JsonHttpRepSuccessListener<ActivityListResponse.ActivityList>() {
                    @Override
                    public void onRequestSuccess(ActivityListResponse.ActivityList obj, String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Kept so that the submit click can pass the loaded event on.
                            LoveActActivity.this.obj = obj;
                            Utils.showImage(LoveActActivity.this, obj.detail_image, R.drawable.no_banner, ivMain);
                            // Html.fromHtml applies the font colours. A money value of 99 shows
                            // "报名金额：￥99/人" with "￥99" in #FF5B3C.
                            String money = "<font color='#333333'>报名金额：</font>" + "<font color='#FF5B3C'>￥" +
                                    obj.money + "</font><font color='#333333'>/人</font>";
                            tvPrice.setText(Html.fromHtml(money));
                            // Shows remain_num over limit_num, for example "当前报名人数：12/30人".
                            String number = "<font color='#333333'>当前报名人数：</font>" + "<font color='#FF5B3C'>" + obj.remain_num +
                                    "</font><font color='#333333'>/" + obj.limit_num + "人</font>";
                            tvNum.setText(Html.fromHtml(number));
                            //活动已开始
                            if (Utils.dateToStamp(obj.start_time) < System.currentTimeMillis()) {
                                btnSubmit.setText("活动已过期");
                                btnSubmit.setEnabled(false);
                            } else {
                                //已报名
                                if (!Utils.isEmpty(obj.is_activity) && obj.is_activity.equals("1")) {
                                    btnSubmit.setText("已报名");
                                    btnSubmit.setEnabled(false);
                                } else {
                                    //报名人数已满
                                    if (obj.limit_num == obj.remain_num) {
                                        btnSubmit.setText("报名人数已满");
                                        btnSubmit.setEnabled(false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An exception stops the remaining view updates. The status has
                            // already been set to SUCCESS, so the partial page stays visible.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // The server's message replaces the error layout's default text.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one used in onClick.
        if (requestCode == 0) {
            // Any result other than RESULT_OK leaves the button as it was.
            if (resultCode == RESULT_OK) {
                btnSubmit.setText("已报名");
                btnSubmit.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_love_act_submit:
                Bundle bundle = new Bundle();
                // The whole event object goes to ActPayActivity as a Serializable under "act".
                bundle.putSerializable("act", obj);
                startActivityForResult(new Intent(LoveActActivity.this, ActPayActivity.class).putExtras(bundle),
                        0);
                break;
        }
    }
}
