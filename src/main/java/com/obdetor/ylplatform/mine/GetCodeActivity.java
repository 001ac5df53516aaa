/*
 * Shows the masked phone number from the "phone" extra, requests a verification code for it, and
 * checks the code the user types before opening the phone-editing screen. Tapping the code button
 * posts the number with type "1" to the code endpoint. On success the server's message is toasted
 * and the button is handed to Utils.timerCount. When the PasswordView reports its input complete,
 * checkPhoneCodeInput posts the number and the code, and only a successful check starts
 * EditPhoneActivity with the same number. Both requests read phoneStr, so initView must run before
 * either can fire.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.PasswordView;

import java.util.HashMap;
import java.util.Map;

public class GetCodeActivity extends BaseActivity {
    private Button btnCode;
    private PasswordView pwdView;
    /**
     * Set once from the launching Intent, sent with both requests and forwarded unchanged to
     * EditPhoneActivity.
     */
    private String phoneStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_get_code);
        initView();
    }

    private void initView() {
        setTitles("修改手机号码");
        TextView tvPhone = findViewById(R.id.tv_get_code_phone);
        phoneStr = getIntent().getStringExtra("phone");
        // Hides the middle four digits of each run of eleven digits, so "12345678901" is shown as
        // "123****8901". A string with no such run is shown unchanged, and a missing "phone" extra
        // makes this call throw.
        tvPhone.setText(phoneStr.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        btnCode = findViewById(R.id.btn_get_code_get);
        btnCode.setOnClickListener(this);
        pwdView = findViewById(R.id.pv_get_code_input);
        // There is no submit button: the check starts as soon as the PasswordView reports that
        // input is complete.
        pwdView.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                checkPhoneCodeInput(pwdView.getStrPassword());
            }
        });
    }

    public void getCode() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneStr);
        params.put("type", "1");
        AsynHttpRequest.httpPost(true, this, "https://api.example/mapi/index.php?act=login&act_2=get_verify_coder", params,
                new JsonHttpRepSuccessListener<String>() {

                    @Override
                    public void onRequestSuccess(String str, String describe) {
                        // Exceptions from the toast or the timer are printed rather than thrown,
                        // so they cannot escape the network callback.
                        try {
                            Utils.showToast(GetCodeActivity.this, describe);
                            Utils.timerCount(GetCodeActivity.this, btnCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(GetCodeActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(GetCodeActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    public void checkPhoneCodeInput(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneStr);
        params.put("mobile_code", code);
        AsynHttpRequest.httpPost(true, this, "https://api.example/mapi/index.php?act=login&act_2=check_find_coder", params,
                new JsonHttpRepSuccessListener<String>() {

                    @Override
                    public void onRequestSuccess(String str, String describe) {
                        try {
                            // Only an accepted code leads forward. finish() is not called, so this
                            // screen stays on the back stack under EditPhoneActivity.
                            startActivity(new Intent(GetCodeActivity.this, EditPhoneActivity.class)
                                    .putExtra("phone", phoneStr));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(GetCodeActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(GetCodeActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles its own clicks first; here only the code button is handled, and
        // other ids fall through the switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_get_code_get:
                getCode();
                break;
        }
    }
}
