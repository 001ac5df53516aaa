/*
 * Collects the user's current password as the first step of changing it. The entered text is
 * trimmed and checked for being non-empty, then handed to NewPasswordActivity as the "old" extra.
 * The activity is its own listener for the show-password checkbox, the text field and the clicks,
 * so initView must run after setContentView for the views it wires up to exist. Every text change
 * shows or hides the clear icon, and tapping that icon empties the field. The forget link opens
 * ForgetActivity with flag "update".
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
import com.obdetor.ylplatform.activity.ForgetActivity;
import com.obdetor.ylplatform.tools.Utils;

/**
 * Description:修改密码第一步
 */
public class OldPasswordActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, TextWatcher {
    private EditText etOldPwd;
    private CheckBox cbShow;
    private ImageView ivClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_old_password);
        initView();
    }

    private void initView() {
        setTitles("修改密码");
        etOldPwd = findViewById(R.id.et_old_password_pwd);
        cbShow = findViewById(R.id.cb_old_password_show_pwd);
        cbShow.setOnCheckedChangeListener(this);
        ivClose = findViewById(R.id.iv_old_password_close);
        etOldPwd.addTextChangedListener(this);
        ivClose.setOnClickListener(this);
        findViewById(R.id.tv_old_password_forget).setOnClickListener(this);
        findViewById(R.id.btn_old_password_next).setOnClickListener(this);
    }

    // 检查密码显示与隐藏
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == cbShow) {
            // A checked box applies the masking transformation; an unchecked box shows the
            // characters as typed, with only line breaks hidden.
            etOldPwd.setTransformationMethod(isChecked ? PasswordTransformationMethod.getInstance() :
                    HideReturnsTransformationMethod.getInstance());
            // Swapping the transformation moves the cursor, so it is put back after the last
            // character; for "abc" that is position 3.
            etOldPwd.setSelection(etOldPwd.getText().toString().length());
        }
    }

    // 删除输入
    @Override
    public void afterTextChanged(Editable s) {
        // Because the text is trimmed, input made only of spaces counts as empty: the clear icon
        // stays hidden for "   " and appears once any non-space character is typed.
        String pwd = s.toString().trim();
        ivClose.setVisibility(Utils.isEmpty(pwd) ? View.GONE : View.VISIBLE);
    }

    // 输入判断并跳转输入新密码界面
    private void inputOldGoNew() {
        // Leading and trailing spaces are dropped both from the check and from the value passed
        // on. An all-space entry shows the prompt and stays on this screen.
        String old = etOldPwd.getText().toString().trim();
        if (Utils.isEmpty(old)) {
            Utils.showToast(this, "请输入当前登录密码");
            return;
        }
        // This screen is not finished, so going back from the next step returns here with the text
        // still in the field.
        startActivity(new Intent(this, NewPasswordActivity.class).putExtra("old", old));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_old_password_close:
                // Clearing the text fires afterTextChanged, which hides the clear icon again.
                etOldPwd.setText("");
                break;
            case R.id.tv_old_password_forget:
                startActivity(new Intent(this, ForgetActivity.class).putExtra("flag", "update"));
                break;
            case R.id.btn_old_password_next:
                inputOldGoNew();
                break;

        }
    }

    /**
     * These two callbacks are required by TextWatcher but do nothing; only afterTextChanged reacts
     * to input.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
