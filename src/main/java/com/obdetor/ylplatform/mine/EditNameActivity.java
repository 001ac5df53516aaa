/*
 * Lets the user change the nickname handed in under the "name" extra, then posts it to the server.
 * On success it returns the trimmed name under the same extra with RESULT_OK and closes; this is
 * how EditInfoActivity's request code 100 gets the new value. The clear icon is shown only while
 * the field holds non-blank text.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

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
 * Description：编辑昵称界面
 */
public class EditNameActivity extends BaseActivity implements TextWatcher {

    private ContainsEmojiEditText etName;
    private ImageView ivClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_edit_name);
        initView();
    }

    private void initView() {
        setTitles("完善个人昵称");

        etName = (ContainsEmojiEditText) findViewById(R.id.et_edit_name_input);
        String nameStr = getIntent().getStringExtra("name");
        etName.setText(nameStr);
        // Puts the cursor after the prefilled name.
        etName.setSelection(nameStr.length());
        ivClose = (ImageView) findViewById(R.id.iv_edit_name_close);
        ivClose.setOnClickListener(this);
        // Added after setText, so the prefill does not trigger afterTextChanged; the icon starts
        // with whatever visibility the layout gives it.
        etName.addTextChangedListener(this);
        findViewById(R.id.btn_edit_name_submit).setOnClickListener(this);
    }

    // 修改用户昵称
    public void submitName() {

        // Trimmed first, so a blank or whitespace-only name shows a prompt and sends no request.
        final String nameStr = etName.getText().toString().trim();
        if (Utils.isEmpty(nameStr)) {
            Utils.showToast(this, "请输入昵称");
            return;
        }

        Map<String, String> post = new HashMap<>();
        post.put("user_name", nameStr);
        post.put("token", preferences.getToken());

        AsynHttpRequest.httpPost(true, this, "https://www.app-server.example/mapi/index.php?act=uc_settings&act_2=edit_user_name", post, new JsonHttpRepSuccessListener<String>() {

            @Override
            public void onRequestSuccess(String response, String describe) {

                try {

                    Utils.showToast(EditNameActivity.this, describe);

                    // The caller reads the name from this intent, so setResult must come before
                    // finish.
                    Intent intent = new Intent();
                    intent.putExtra("name", nameStr);
                    setResult(RESULT_OK, intent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(EditNameActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(EditNameActivity.this, "请求失败或解析数据错误");
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_edit_name_submit:
                submitName();
                break;
            case R.id.iv_edit_name_close:
                // Clearing fires afterTextChanged, which hides the icon.
                etName.setText("");
                break;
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
        // Whitespace-only text counts as empty, so "  " hides the icon just as "" does.
        String str = s.toString().trim();
        ivClose.setVisibility(Utils.isEmpty(str) ? View.GONE : View.VISIBLE);
    }
}
