/*
 * Collects three star ratings and a required text remark for one order and posts them to the
 * order-evaluation endpoint, and also offers a link to a report screen for the same order.
 * onCreate lays out the screen and runs initViews, which reads the order id from the launching
 * intent and sends both clickable views to onClick. onClick dispatches to evaluateOrder or starts
 * ReportActivity. The screen closes only when the server accepts the evaluation; a server failure
 * or a network error shows a toast and keeps the input for another try.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 评价页面
 */

public class EvaluateActivity extends BaseActivity {

    /**
     * Read from the "orderId" intent extra and reused both as order_id in the post and as targetId
     * for the report screen; it is null if the launcher left the extra out.
     */
    private String orderId;
    private RatingBar rbMajor;
    private RatingBar rbBearing;
    private RatingBar rbPunctuality;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_evaluate);
        initViews();
    }

    private void initViews() {
        setTitles("评价");
        orderId = getIntent().getStringExtra("orderId");
        rbMajor = (RatingBar) findViewById(R.id.rating_evaluate_major);
        rbBearing = (RatingBar) findViewById(R.id.rating_evaluate_bearing);
        rbPunctuality = (RatingBar) findViewById(R.id.rating_evaluate_punctuality);
        etContent = (EditText) findViewById(R.id.et_evaluate_content);
        findViewById(R.id.btn_evaluate_submit).setOnClickListener(this);
        findViewById(R.id.tv_evaluate_report).setOnClickListener(this);
    }

    private void evaluateOrder() {
        String content = etContent.getText().toString().trim();
        // The text is trimmed first, so input of only spaces counts as empty and stops the
        // submission before any request is sent.
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "请输入评价补充说明");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("order_id", orderId);
        param.put("content", content);
        // getRating returns a float, so the score is sent as decimal text: four stars gives "4.0"
        // and three and a half gives "3.5".
        param.put("major_score", String.valueOf(rbMajor.getRating()));
        param.put("bearing_score", String.valueOf(rbBearing.getRating()));
        param.put("punctuality_score", String.valueOf(rbPunctuality.getRating()));
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/Order/orderEvaluate", param, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(EvaluateActivity.this, "评价成功");
                // Closing happens only on this success path, so a failed request leaves the
                // ratings and text in place.
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(EvaluateActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(EvaluateActivity.this, "网络开小差啦"));
    }

    @Override
    public void onClick(View view) {
        // The click goes to BaseActivity first, then the two ids below are matched.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_evaluate_submit:
                evaluateOrder();
                break;
            case R.id.tv_evaluate_report:
                // The report screen gets this order's id as targetId, with the fixed type "1".
                startActivity(new Intent(EvaluateActivity.this, ReportActivity.class)
                        .putExtra("targetId", orderId)
                        .putExtra("type", "1"));
                break;
            default:
                break;
        }
    }
}
