/*
 * Lets the user enter a new password and posts it, together with the phone number from the "phone"
 * extra, to the find-password endpoint. Taps on the submit button and the clear icon arrive
 * through onClick. The show-password checkbox goes through onCheckedChanged. Edits go through the
 * TextWatcher callbacks, which show the clear icon only while the field holds non-blank text. What
 * happens after a successful reset depends on whether a "flag" extra was supplied.
 */
package com.obdetor.ylplatform.activity;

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
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:重置活动页面
 */
public class ForgetSubmitActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, TextWatcher {

    private EditText etPwd;//密码
    private ImageView ivClose;
    private CheckBox cbShow;
    /**
     * Read once from the launching intent in initView. Empty or absent selects the
     * return-to-caller path in reset; any other value selects the clear-and-restart path.
     */
    private String flag;//标识
    //---------------------------初始化---------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_forget_submit);
        initView();
    }
    private void initView() {
        setTitles("重置密码");
        flag=getIntent().getStringExtra("flag");
        etPwd=(EditText) findViewById(R.id.et_forget_submit_pwd);
        cbShow=(CheckBox) findViewById(R.id.cb_forget_submit_show_pwd);
        cbShow.setOnCheckedChangeListener(this);
        ivClose=(ImageView) findViewById(R.id.iv_forget_submit_close);
        etPwd.addTextChangedListener(this);
        ivClose.setOnClickListener(this);
        findViewById(R.id.btn_forget_submit).setOnClickListener(this);
    }
    //---------------------------提交数据---------------------------
    //重置
    public void reset() {
        // Trimmed, so a password of only spaces counts as empty and is rejected before any request
        // is sent.
        final String password=etPwd.getText().toString().trim();
        if(Utils.isEmpty(password)) {
            Utils.showToast(this,"请输入密码");
            return;
        }
        Map<String,String> map=new HashMap<>();
        // The phone number is read from the launching intent at submit time rather than cached in
        // a field.
        map.put("mobile",getIntent().getStringExtra("phone"));//手机号码
        map.put("password",password);//密码

        AsynHttpRequest.httpPost(true, this, "https://www.app.example/mapi/index.php?act=login&act_2=find_pwd", map, new JsonHttpRepSuccessListener<String>() {
			@Override
			public void onRequestSuccess(String resultData, String describe) {
				try {
					// No flag: show the server's describe text, report RESULT_OK to the activity
					// that started this one, and close.
					if(Utils.isEmpty(flag)) {
						Utils.showToast(ForgetSubmitActivity.this,describe);
						setResult(RESULT_OK);
						finish();
					} else {
						Utils.showToast(ForgetSubmitActivity.this,"重置密码成功，稍后请重新登录");
						// Flag set: stored login data and each saved record list are cleared.
						// MainActivity is then started, and exit is called on the App singleton,
						// which this activity registered itself with in onCreate.
						preferences.clear();
						preferences.setLogin_pwd_show("");
						preferences.clearMovementRecord();
						preferences.clearFreeRecord();
						preferences.clearPostRecord();
						preferences.clearLoveRecord();
						preferences.clearMerchantRecord();
						preferences.clearReportRecord();
						startActivity(new Intent(ForgetSubmitActivity.this, MainActivity.class));
						App.getInstance().exit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String data, String describe) {
				Utils.showToast(ForgetSubmitActivity.this, describe);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(ForgetSubmitActivity.this, "请求失败或解析数据错误");
			}
		});
    }
	//---------------------------所有监听---------------------------
	@Override // 点击监听
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_forget_submit:
			reset();
			break;
		case R.id.iv_forget_submit_close:
			etPwd.setText("");
			break;
		}
	}
	@Override // 密码可视化
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked switches the field to hidden password dots and unchecked shows plain text.
		// Either way the cursor is then moved to the end of the text.
		if(buttonView==cbShow) {
			//显示密码，隐藏密码
			etPwd.setTransformationMethod(isChecked?
					//隐藏密码
					PasswordTransformationMethod.getInstance():
					//显示密码
					HideReturnsTransformationMethod.getInstance());
			etPwd.setSelection(etPwd.getText().toString().length());
		}
	}

	@Override // 编辑前
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	@Override // 编辑中
	public void onTextChanged(CharSequence s, int start, int before,int count) {}
	@Override // 编辑后
	public void afterTextChanged(Editable s) {
		String editorValue=s.toString().trim();
		// The clear icon is hidden for blank input: "  " trims to empty and gives GONE, while "ab"
		// gives VISIBLE.
		ivClose.setVisibility(Utils.isEmpty(editorValue)?View.GONE:View.VISIBLE);
	}
}
