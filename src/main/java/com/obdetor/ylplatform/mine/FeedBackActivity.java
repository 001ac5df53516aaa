/*
 * Collects feedback text plus a phone number or QQ id, and posts them with the stored token.
 * Validation stops at the first problem with a toast and sends nothing. On success it opens
 * FeedBackDoneActivity and finishes itself.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Description：意见反馈界面
 */
public class FeedBackActivity extends BaseActivity {

    private ContainsEmojiEditText etContent, etQQ, etPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    private void initView() {
        setTitles("意见反馈");

        etContent = (ContainsEmojiEditText) findViewById(R.id.et_feed_back_content);
        etQQ = (ContainsEmojiEditText) findViewById(R.id.et_feed_back_qq);
        etPhone = (ContainsEmojiEditText) findViewById(R.id.et_feed_back_phone);

        findViewById(R.id.btn_feed_back_submit).setOnClickListener(this);
    }

    // 意见反馈
    public void submitFeedback() {

        // Content is checked first after trimming, so a form with blank content is rejected
        // whatever the contact fields hold.
        String content = etContent.getText().toString().trim();
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "请输入意见反馈内容");
            return;
        }

        String phone = etPhone.getText().toString().trim();
        String qq = etQQ.getText().toString().trim();

        // At least one contact is needed: an empty phone with a filled QQ id passes, and two
        // blanks stop here.
        if (Utils.isEmpty(phone) && Utils.isEmpty(qq)) {

            Utils.showToast(this, "请留下至少一种联系方式，方便我们联系您");
            return;
        }
        Map<String, String> post = new HashMap<>();
        post.put("token", preferences.getToken());
        post.put("content", content);
        // Both contact fields are always sent, with an empty string for the one left blank.
        post.put("qq", qq);
        post.put("mobile", phone);

        AsynHttpRequest.httpPost(true, this, "https://www.app-server.example/mapi/index.php?act=uc_about&act_2=feedback", post, new JsonHttpRepSuccessListener<String>() {

            @Override
            public void onRequestSuccess(String response, String describe) {

                try {

                    Utils.showToast(FeedBackActivity.this, describe);

                    startActivity(new Intent(FeedBackActivity.this, FeedBackDoneActivity.class));
                    // Finished after starting the done screen, so back does not return to the
                    // filled form.
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(FeedBackActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {

                Utils.showToast(FeedBackActivity.this, "请求失败或解析数据错误");

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_feed_back_submit:
                submitFeedback();
                break;
        }
    }
}
