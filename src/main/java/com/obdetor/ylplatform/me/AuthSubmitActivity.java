/*
 * Collects a name and ID number and posts them, but only after the shared Const.isClickShare flag
 * is set. The flag is cleared when this screen is built. Until something sets it again, a tap on
 * the submit button opens ShareActivity with isAuth true instead of submitting. On success the
 * activity marks RESULT_OK and shows AuthDialog. Confirming the dialog opens CouponActivity with
 * classic "1" and closes this screen.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.team.ShareActivity;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.AuthDialog;

import java.util.HashMap;
import java.util.Map;

public class AuthSubmitActivity extends BaseActivity {
    private EditText etName;
    private EditText etID;
    private AuthDialog authDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_auth_submit);
        initViews();
    }

    private void initViews() {
        setTitles("实名认证");
        // The flag is static and shared with other screens; clearing it here means a share done
        // before this screen opened does not count.
        Const.isClickShare = false;
        etName = (EditText) findViewById(R.id.et_auth_name);
        etID = (EditText) findViewById(R.id.et_auth_card);
        findViewById(R.id.btn_auth_submit).setOnClickListener(this);
    }

    private void showAuthDialog() {
        // The dialog is built once and reused on later successes; its listener acts only when
        // isCancel is false.
        if (authDialog == null) {
            authDialog = new AuthDialog(this);
            authDialog.setOnCancelListener(new AuthDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        // finish follows the start, so Back from the coupon screen does not return
                        // to this form.
                        startActivity(new Intent(AuthSubmitActivity.this, CouponActivity.class).putExtra("classic", "1"));
                        finish();
                    }
                }
            });
        }
        authDialog.show();

    }

    private void submit() {
        // Both fields are trimmed before the empty check, so surrounding spaces never reach the
        // request.
        String realName = etName.getText().toString().trim();
        if (Utils.isEmpty(realName)) {
            Utils.showToast(this, "请输入姓名");
            return;
        }
        String idCard = etID.getText().toString().trim();
        if (Utils.isEmpty(idCard)) {
            Utils.showToast(this, "请输入身份证号码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("real_name", realName);
        params.put("idcard", idCard);

        AsynHttpRequest.httpPostMAP(
                this,
                "https://platform.example/api/user/userAuth",
                params,
                Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        // Set before the dialog, so the caller gets RESULT_OK however this screen
                        // later closes, even if the dialog is cancelled.
                        setResult(RESULT_OK);

                        showAuthDialog();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(AuthSubmitActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(this, "网络开小差啦");
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_auth_submit:
                // The name and ID checks in submit run only on this path; without the flag the
                // fields are not checked at all.
                if (Const.isClickShare) {
                    submit();
                } else {
                    Utils.showToast(this, "请先完成微信分享");
                    startActivity(new Intent(AuthSubmitActivity.this, ShareActivity.class).putExtra("isAuth", true));
                }
                break;
        }
    }
}
