/*
 * Shows the masked current number from the "phone" extra and posts a new mobile number with the
 * stored token. After the server accepts it, all stored preferences are cleared, MainActivity is
 * started and App.exit is called, so the user must log in again. A server refusal or a transport
 * error only shows a toast.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Description：输入新手机号界面
 */
public class EditPhoneActivity extends BaseActivity {

    private ContainsEmojiEditText etPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_edit_phone);
        initView();
    }

    private void initView() {
        setTitles("修改手机号");

        TextView tvCurrentPhone = (TextView) findViewById(R.id.tv_edit_phone_current);
        String phone = getIntent().getStringExtra("phone");
        // Same masking as the profile screen: the eleven digits "12345678901" show as
        // "123****8901".
        String phoneCon = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        tvCurrentPhone.setText("当前手机号：" + phoneCon);

        etPhone = (ContainsEmojiEditText) findViewById(R.id.et_edit_phone_input);
        findViewById(R.id.btn_edit_phone_submit).setOnClickListener(this);
    }


    // 修改用户手机号
    public void submitPhone() {

        // Only checked for being non-blank after trimming; the format is left to the server.
        String phone = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入新手机号码");
            return;
        }

        Map<String, String> post = new HashMap<>();
        post.put("mobile", phone);
        post.put("token", preferences.getToken());

        AsynHttpRequest.httpPost(true, this, "https://www.app-server.example/mapi/index.php?act=uc_settings&act_2=edit_mobile", post, new JsonHttpRepSuccessListener<String>() {

            @Override
            public void onRequestSuccess(String response, String describe) {

                try {

                    Utils.showToast(EditPhoneActivity.this, "修改手机号码成功，稍后请重新登录");

                    // Runs before MainActivity is started, so the stored login data is already
                    // gone when the new screen opens.
                    preferences.clearAll();
                    startActivity(new Intent(EditPhoneActivity.this, MainActivity.class));
                    App.getInstance().exit();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(EditPhoneActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(EditPhoneActivity.this, "请求失败或解析数据错误");
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the submit button is handled here; other clicks are left to BaseActivity.
        switch (v.getId()) {
            case R.id.btn_edit_phone_submit:
                submitPhone();
                break;
        }
    }
}
