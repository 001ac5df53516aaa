/*
 * Collects a name, city and contact number for a business cooperation request and posts them with
 * the saved token to the server. Tapping the submit button goes through onClick to submitBusiness,
 * which checks the fields in order before sending. A successful reply opens BusinessDoneActivity
 * and closes this form, while a server rejection or a transport error only shows a toast and
 * leaves the form open for another try.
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

public class BusinessActivity extends BaseActivity {

    private ContainsEmojiEditText etName;
    private ContainsEmojiEditText etCity;
    private ContainsEmojiEditText etPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_business);
        initView();
    }

    //初始化视图
    private void initView() {
        setTitles("商务合作");
        etName = (ContainsEmojiEditText) findViewById(R.id.et_business_name);
        etCity = (ContainsEmojiEditText) findViewById(R.id.et_business_city);
        etPhone = (ContainsEmojiEditText) findViewById(R.id.et_business_phone);
        // The activity itself is the listener, so the tap arrives in onClick below.
        findViewById(R.id.btn_business_submit).setOnClickListener(this);
    }

    //提交合作申请
    public void submitBusiness() {
        // Input is trimmed first, so a field holding only spaces counts as empty; checks run name,
        // city, phone and stop at the first empty one with its own toast, so no request is sent.
        String name = etName.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入您的姓名");
            return;
        }
        String city = etCity.getText().toString().trim();
        if (Utils.isEmpty(city)) {
            Utils.showToast(this, "请输入所在城市");
            return;
        }
        String phone = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入您的联系方式");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", preferences.getToken());
        map.put("name", name);
        map.put("city", city);
        map.put("mobile", phone);
        AsynHttpRequest.httpPost(true, this, "https://www.platform-app.example/mapi/index.php?act=uc_about&act_2=business", map, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String result, String describe) {
                try {
                    Utils.showToast(BusinessActivity.this, describe);
                    // Finishing after starting the done screen takes the form off the back stack,
                    // so pressing back from the done screen does not return to the filled-in form.
                    startActivity(new Intent(BusinessActivity.this, BusinessDoneActivity.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                // Called when the server answers but rejects the request; its describe text is
                // shown as it is.
                Utils.showToast(BusinessActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(BusinessActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    //点击事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_business_submit:
                submitBusiness();
                break;
        }
    }
}
