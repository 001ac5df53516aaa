/*
 * Lets the user enter a new login password and sends it together with the old password passed in
 * by the previous screen. The text watcher toggles a clear button as the field changes, and the
 * check box switches the field between masked and plain text. submitPwd rejects an empty entry and
 * posts new_pwd, old_pwd and the stored token to the edit_pwd endpoint. On success it wipes the
 * stored preferences and records before sending the user to MainActivity.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * @className com.obdetor.ylplatform.mine.NewPasswordActivity
 * @description:   设置新密码
 */

public class NewPasswordActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, TextWatcher {

    /**
     * Old password, read from the "old" intent extra in initView and sent unchanged as old_pwd.
     */
    private String oldPwdStr;
    private EditText etNewPwd;
    private CheckBox cbShow;
    private ImageView ivClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_new_password);
        initView();
    }


    private void initView() {
        setTitles("设置登录密码");
        oldPwdStr = getIntent().getStringExtra("old");
        etNewPwd = (EditText) findViewById(R.id.et_new_password_pwd);
        cbShow = (CheckBox) findViewById(R.id.cb_new_password_show_pwd);
        cbShow.setOnCheckedChangeListener(this);
        ivClose = (ImageView) findViewById(R.id.iv_new_password_close);
        etNewPwd.addTextChangedListener(this);
        ivClose.setOnClickListener(this);
        findViewById(R.id.btn_new_password_submit).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == cbShow) {
            // A checked box applies the password mask and an unchecked box shows plain text; the
            // cursor is then put back at the end of the text.
            etNewPwd.setTransformationMethod(isChecked ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            etNewPwd.setSelection(etNewPwd.getText().toString().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button shows only while the trimmed text is non-empty, so a field holding only
        // spaces keeps it hidden.
        String inputText = s.toString().trim();
        ivClose.setVisibility(Utils.isEmpty(inputText) ? View.GONE : View.VISIBLE);
    }

    public void submitPwd() {
        // Leading and trailing spaces are trimmed before the empty check and are not sent.
        String newPwdStr = etNewPwd.getText().toString().trim();
        if (Utils.isEmpty(newPwdStr)) {
            Utils.showToast(NewPasswordActivity.this, "请输入新密码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("new_pwd", newPwdStr);
        params.put("old_pwd", oldPwdStr);
        params.put("token", preferences.getToken());
        // When the server rejects the request, its describe text is shown as the toast.
        AsynHttpRequest.httpPost(true, NewPasswordActivity.this, "https://www.platform.example/mapi/index.php?act=uc_settings&act_2=edit_pwd", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String result, String describe) {
                try {
                    // The toast tells the user to sign in again, and the steps below clear the
                    // saved session before leaving.
                    Utils.showToast(NewPasswordActivity.this, "修改密码成功，稍后请重新登录");
                    // preferences.clear() runs first, then the remembered login password and each
                    // stored record list are reset one by one.
                    preferences.clear();//储存偏好设置初始化
                    preferences.setLogin_pwd_show("");
                    preferences.clearMovementRecord();
                    preferences.clearFreeRecord();
                    preferences.clearPostRecord();
                    preferences.clearLoveRecord();
                    preferences.clearMerchantRecord();
                    preferences.clearReportRecord();
                    // MainActivity is started before App.getInstance().exit() is called, and that
                    // call acts on the activities registered through addActivity.
                    startActivity(new Intent(NewPasswordActivity.this, MainActivity.class));
                    App.getInstance().exit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(NewPasswordActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                // Network or transport failures get a fixed message instead of the server's
                // describe text.
                Utils.showToast(NewPasswordActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_new_password_submit:
                submitPwd();
                break;

            case R.id.iv_new_password_close:
                // Clearing the text triggers afterTextChanged, which hides this close button
                // again.
                etNewPwd.setText("");
                break;

            default:
                break;
        }
    }
}
