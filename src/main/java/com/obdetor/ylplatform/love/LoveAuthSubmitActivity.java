/*
 * Collects a name, an ID card number and a phone number for real-name verification and posts them
 * to the server. A tap on the submit button reaches onClick, which calls submit. submit checks the
 * fields in order and sends the request only when all three hold text. On success the screen
 * closes; on failure it stays open with the entered text so the user can send again.
 */
package com.obdetor.ylplatform.love;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 恋爱实名认证
 */
public class LoveAuthSubmitActivity extends BaseActivity {

    private EditText etName, etID, etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_love_auth_submit);
        initViews();
    }

    private void initViews() {
        setTitles("实名认证");
        etName = (EditText) findViewById(R.id.et_love_auth_name);
        etID = (EditText) findViewById(R.id.et_love_auth_card);
        etPhone = (EditText) findViewById(R.id.et_love_auth_phone);
        // Registers the activity itself as the listener, so the tap is handled by the onClick
        // override below.
        findViewById(R.id.btn_love_auth_submit).setOnClickListener(this);
    }

    /**
     * 提交认证
     */
    private void submit() {
        // Values are trimmed before being checked and sent. Fields are checked in the order shown,
        // and the first empty one stops the submit with its own toast.
        String name = etName.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入姓名");
            return;
        }
        String card = etID.getText().toString().trim();
        if (Utils.isEmpty(card)) {
            Utils.showToast(this, "请输入身份证号码");
            return;
        }
        String phone = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入联系电话");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("idCardNo", card);
        params.put("mobile", phone);
        // The response type is Object because success is judged by the callback alone and the body
        // is never read.
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/love/certification", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object response, String describe) {
                Utils.showToast(LoveAuthSubmitActivity.this, "提交成功");
                // The screen closes only after a successful submit; the failure paths show a toast
                // and leave the fields as they were.
                LoveAuthSubmitActivity.this.finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveAuthSubmitActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }

    @Override
    public void onClick(View v) {
        // The base class's onClick runs first for every view; the switch then handles only the
        // submit button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_love_auth_submit:
                submit();
                break;
        }
    }
}
