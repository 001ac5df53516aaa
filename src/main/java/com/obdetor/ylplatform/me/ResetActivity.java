/*
 * Resets the account password with an SMS code. getCode sends the entered phone number to the SMS
 * endpoint and, on success, starts Utils.timerCount on the code button. reset checks the phone,
 * code and both password fields locally, then posts the phone, code and new password. Both actions
 * are started from onClick, and any server failure is shown as a toast with its describe text.
 */
package com.obdetor.ylplatform.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class ResetActivity extends BaseActivity {
    /**
     * Inputs on the forget-password layout, reused here for a logged-in reset.
     */
    private EditText etPhone, etCode, etPwd, etPwdAgain;
    private TextView tvGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_forget);

        initViews();
    }

    private void initViews() {
        setTitles("修改密码");

        etPhone = findViewById(R.id.et_forget_phone);
        etCode = findViewById(R.id.et_forget_code);
        etPwd = findViewById(R.id.et_forget_pwd);
        etPwdAgain = findViewById(R.id.et_forget_pwd_again);

        tvGet = findViewById(R.id.tv_forget_code);
        tvGet.setOnClickListener(this);

        findViewById(R.id.btn_forget_submit).setOnClickListener(this);
    }

    /**
     * 获取短信验证码
     */
    private void getCode() {
        // 手机号码
        String phone = etPhone.getText().toString().trim();
        // A blank number stops here, so no SMS request is sent for it.
        if (Utils.isEmpty(phone)) {
            Utils.showToast(ResetActivity.this, "请输入手机号码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/sendSms", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button ready for another try.
                Utils.timerCount(ResetActivity.this, tvGet);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ResetActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(ResetActivity.this, "网络开小差啦"));
    }

    /**
     * 重置密码
     */
    private void reset() {
        // 手机号码
        String phone = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(ResetActivity.this, "请输入手机号码");
            return;
        }
        // 验证码
        String code = etCode.getText().toString().trim();
        if (Utils.isEmpty(code)) {
            Utils.showToast(ResetActivity.this, "请输入验证码");
            return;
        }

        String firstPwd = etPwd.getText().toString().trim();
        if (Utils.isEmpty(firstPwd)) {
            Utils.showToast(ResetActivity.this, "请输入密码");
            return;
        }

        // Both passwords are trimmed before the comparison below, so "abc " and "abc" count as
        // equal.
        String againPwd = etPwdAgain.getText().toString().trim();
        if (Utils.isEmpty(againPwd)) {
            Utils.showToast(ResetActivity.this, "请再次输入新密码");
            return;
        }
        if (!againPwd.equals(firstPwd)) {
            Utils.showToast(this, "两次输入的密码不一致");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("captcha", code);
        // The type is fixed to "mobile", matching the phone and captcha fields sent with it.
        map.put("type", "mobile");
        map.put("newpassword", firstPwd);
        AsynHttpRequest.httpPostMAP(ResetActivity.this, "https://platform.example/api/user/resetpwd", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(ResetActivity.this, "修改密码成功");
                // On success a confirmation toast is shown first, and then AsynHttpRequest.exit is
                // called with this activity and an empty string.
                AsynHttpRequest.exit(ResetActivity.this, "");
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ResetActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(ResetActivity.this, "网络开小差啦"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the code button and the submit button are handled; the base class has already seen
        // the click.
        switch (v.getId()) {
            case R.id.tv_forget_code:
                getCode();
                break;
            case R.id.btn_forget_submit:
                reset();
                break;
        }
    }
}
