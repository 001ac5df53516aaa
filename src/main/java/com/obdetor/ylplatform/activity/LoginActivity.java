/*
 * Runs the sign-in screen, where the user logs in with a phone number plus either an SMS code or a
 * password, chosen by a radio group. Each login request posts the form and passes the returned
 * LoginResponse to loginTRTC. loginTRTC signs into the chat SDK, stores the session fields in
 * preferences and then calls bindDevice to register the push registration id. If the response has
 * a province id, the activity finishes with RESULT_OK. Otherwise it opens AreaActivity and
 * finishes only when that screen reports RESULT_OK. The agreement checkbox must be ticked before
 * either login request is sent.
 */
package com.obdetor.ylplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.me.AreaActivity;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoginResponse;

import com.obdetor.ylplatform.tools.Utils;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    // Tencent IM SDKAppID (placeholder)
    private static final int SDK_APP_ID = 0;

    private EditText etPhone, etCode, etPwd;
    private TextView tvGet, tvForget;
    private CheckBox cbRule;
    /**
     * Its visibility is the only record of the chosen login mode: onCheckedChanged sets it and
     * onClick reads it to pick login or loginByPwd.
     */
    private LinearLayout layoutCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        setStatusBarHeight();
        etPhone = findViewById(R.id.et_login_phone);
        // Prefills the mobile that loginTRTC last saved with setLoginMobile.
        String phone = preferences.getLoginMobile();
        etPhone.setText(phone);
        // Moves the cursor only when there is text, placing it after the last character; an
        // 11-digit number puts it at index 11.
        if (!Utils.isEmpty(phone)) {
            etPhone.setSelection(phone.length());
        }
        etCode = findViewById(R.id.et_login_code);
        tvGet = findViewById(R.id.tv_login_get);
        // Clicks on this and the other views below go to this activity's onClick override.
        tvGet.setOnClickListener(this);
        etPwd = findViewById(R.id.et_login_pwd);
        layoutCode = findViewById(R.id.layout_login_code);
        tvForget = findViewById(R.id.tv_login_forget);
        tvForget.setOnClickListener(this);
        cbRule = findViewById(R.id.cb_login_rule);
        findViewById(R.id.tv_login_rule).setOnClickListener(this);
        findViewById(R.id.tv_login_secret).setOnClickListener(this);
        findViewById(R.id.btn_login_submit).setOnClickListener(this);
        RadioGroup radioGroup = findViewById(R.id.rg_login);
        radioGroup.setOnCheckedChangeListener(this);
        ImageView ivClear = findViewById(R.id.iv_login_clear);
        // Sets the initial state from the prefilled number, because the watcher below reacts only
        // to later edits.
        ivClear.setVisibility(Utils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        ivClear.setOnClickListener(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                // Keeps the clear icon shown only while the field has text. Clearing through the
                // icon also passes through here, so the icon hides itself.
                ivClear.setVisibility(Utils.isEmpty(phone) ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then acts only on this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_login_get:
                getCode();
                break;
            case R.id.tv_login_forget:
                startActivity(new Intent(this, ForgetActivity.class));
                break;
            case R.id.btn_login_submit:
                // This gate covers both login modes, so no request is sent until the agreement box
                // is ticked.
                if (!cbRule.isChecked()) {
                    Utils.showToast(this, "请先阅读并同意《云帆用户协议》《隐私政策》");
                    return;
                }
                // The mode is read from the code row's visibility, not from the radio group, so
                // these two must stay in step with onCheckedChanged.
                if (layoutCode.getVisibility() == View.VISIBLE) {
                    login();
                } else {
                    loginByPwd();
                }
                break;
            case R.id.tv_login_rule:
                startActivity(new Intent(this, WebActivity.class).putExtra("title", "用户协议").putExtra("url", "https://platform.example/#/pages/index/user_rule"));
                break;
            case R.id.tv_login_secret:
                startActivity(new Intent(this, WebActivity.class).putExtra("title", "隐私政策").putExtra("url", "https://platform.example/#/pages/index/user_secret"));
                break;
            case R.id.iv_login_clear:
                etPhone.setText("");
                break;
        }
    }

    private void getCode() {
        String phone = etPhone.getText().toString().trim();
        // Only emptiness is checked before the request is sent.
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入手机号码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/sendSms", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data, String describe) {
                // The get-code label goes to Utils.timerCount only after the server accepts the
                // request, so a failed send leaves the label as it was.
                Utils.timerCount(LoginActivity.this, tvGet);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Server-reported failures show the server's own description, while the lambda
                // below handles transport-level failures with a fixed message.
                Utils.showToast(LoginActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this, "网络开小差啦");
        });
    }

    private void login() {
        String phone = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入手机号码");
            return;
        }
        String code = etCode.getText().toString().trim();
        if (Utils.isEmpty(code)) {
            Utils.showToast(this, "请输入验证码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);
        // Code login uses a different endpoint from password login but parses into the same
        // LoginResponse, so both paths continue through loginTRTC.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/loginReg", params, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
            @Override
            public void onRequestSuccess(LoginResponse data, String describe) {
                loginTRTC(data);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoginActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this, "网络开小差啦");
        });
    }

    private void loginByPwd() {
        String phone = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入手机号码");
            return;
        }
        String pwd = etPwd.getText().toString().trim();
        if (Utils.isEmpty(pwd)) {
            Utils.showToast(this, "请输入密码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("password", pwd);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/login", params, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
            @Override
            public void onRequestSuccess(LoginResponse data, String describe) {
                loginTRTC(data);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoginActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this, "网络开小差啦");
        });
    }

    private void loginTRTC(LoginResponse response) {
        // The response id and UserSig serve as the chat SDK credentials.
        String userId = response.id;
        String userSig = response.UserSig;
        TUILogin.login(this, SDK_APP_ID, userId, userSig, new TUICallback() {
            @Override
            public void onSuccess() {
                Utils.loge("login success");
                // The session fields are stored before bindDevice runs, because bindDevice returns
                // early while the stored token is empty.
                preferences.setToken(response.token);
                preferences.setUserSig(response.UserSig);
                preferences.setUserId(response.id);
                preferences.setQRCode(response.QR_Code);
                preferences.setLoginMobile(response.mobile);
                bindDevice();
                // A non-empty province id means the account already has an area, so the caller
                // gets RESULT_OK at once. Otherwise the user is sent to pick one, and
                // onActivityResult finishes this screen later.
                if (!Utils.isEmpty(response.province_id)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    startActivityForResult(new Intent(LoginActivity.this, AreaActivity.class), 0);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Runs the same storing, binding and navigation steps as onSuccess, so a failed
                // chat login does not block app login. Only the log line differs.
                Utils.loge("login failed, errorCode: " + errorCode + " msg:" + errorMessage);
                preferences.setToken(response.token);
                preferences.setUserSig(response.UserSig);
                preferences.setUserId(response.id);
                preferences.setQRCode(response.QR_Code);
                preferences.setLoginMobile(response.mobile);
                bindDevice();
                if (!Utils.isEmpty(response.province_id)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    startActivityForResult(new Intent(LoginActivity.this, AreaActivity.class), 0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the AreaActivity launch. If that screen returns anything
        // other than RESULT_OK, this activity stays open.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            if (data != null) {
                // If AreaActivity returned no extra, the flag is forwarded as false.
                intent.putExtra("showCouponDialog", data.getBooleanExtra("showCouponDialog", false));
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void bindDevice() {
        String registrationId = JPushInterface.getRegistrationID(this);
        // Without a stored token or a push registration id the binding is skipped silently. For
        // example, when the push SDK has not yet registered, nothing is sent and nothing retries
        // here.
        if (Utils.isEmpty(preferences.getToken()) || Utils.isEmpty(registrationId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("registration_id", registrationId);
        // The registration id is the only parameter sent.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/common/setUserTags", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data, String describe) {

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Binding failures are only shown as a toast and do not undo the login that has
                // already happened.
                Utils.showToast(LoginActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this, "网络开小差啦");
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked ids other than these two cases change nothing.
        switch (checkedId) {
            case R.id.rb_login_code:
                layoutCode.setVisibility(View.VISIBLE);
                etPwd.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the forget-password link's space in the layout
                // while in code mode.
                tvForget.setVisibility(View.INVISIBLE);
                break;
            case R.id.rb_login_pwd:
                layoutCode.setVisibility(View.GONE);
                etPwd.setVisibility(View.VISIBLE);
                tvForget.setVisibility(View.VISIBLE);
                break;
        }
    }

}
