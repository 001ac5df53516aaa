/*
 * First step of sign-up: the user enters a phone number, requests an SMS code and submits the code
 * for checking. getCode posts the number and, on success, starts a countdown on the code button.
 * checkPhoneCode posts the number and code and, when the server accepts them, opens
 * RegisterPwdActivity with both values as extras under request code 0. When that screen returns
 * RESULT_OK, onActivityResult passes RESULT_OK on to this activity's own caller and closes, so a
 * completed sign-up unwinds both screens.
 */
package com.obdetor.ylplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.StatusBarUtil;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:注册
 */
public class RegisterActivity extends BaseActivity {

	private ContainsEmojiEditText etPhone;//手机号
	private ContainsEmojiEditText etCode;//验证码
	private Button btnCode;//获取验证码
	//---------------------------初始化---------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_register);
		initView();
	}
	private void initView() {
		setStatusBarHeight();
		StatusBarUtil.setDarkMode(this);
		etPhone=(ContainsEmojiEditText) findViewById(R.id.et_register_phone);
		etCode=(ContainsEmojiEditText) findViewById(R.id.et_register_code);
		btnCode=(Button) findViewById(R.id.btn_register_code);
		btnCode.setOnClickListener(this);
		findViewById(R.id.tv_register_rule).setOnClickListener(this);
		findViewById(R.id.tv_register_back).setOnClickListener(this);
		findViewById(R.id.btn_register_submit).setOnClickListener(this);
	}
	//---------------------------提交信息---------------------------
    //获取验证码
    public void getCode() {
    	// Only emptiness is checked here; the number's format is left to the server.
    	String phone=etPhone.getText().toString().trim();
		if(Utils.isEmpty(phone)) {
			Utils.showToast(this ,"请输入手机号码");
		} else {
			Map<String,String> map=new HashMap<>();
			map.put("mobile", phone);//手机号码
			// Type "0" goes with this code request, while the later register request in
			// RegisterPwdActivity sends its own type value.
			map.put("type", "0");//类型

			AsynHttpRequest.httpPost(true, this, "https://www.app.example/mapi/index.php?act=login&act_2=get_verify_coder", map, new JsonHttpRepSuccessListener<String>() {
				@Override
				public void onRequestSuccess(String resultData, String describe) {
					try {
						Utils.showToast(RegisterActivity.this,describe);
						// The countdown starts only after the server accepted the request, so a
						// failed request starts no countdown.
						Utils.timerCount(RegisterActivity.this,btnCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestFail(String data, String describe) {
					Utils.showToast(RegisterActivity.this, describe);
				}
			}, new JsonHttpRepFailListener() {
				@Override
				public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
					Utils.showToast(RegisterActivity.this, "请求失败或解析数据错误");
				}
			});
		}
    }
    //验证验证码
    public void checkPhoneCode() {
    	// Both fields are re-read and trimmed at submit time. The first empty one stops the submit
    	// with its own toast, phone before code.
    	final String phoneStr=etPhone.getText().toString().trim();
    	if(Utils.isEmpty(phoneStr)) {
    		Utils.showToast(this ,"请输入手机号码");
    		return;
    	}
		final String codeStr=etCode.getText().toString().trim();
    	if(Utils.isEmpty(codeStr)) {
    		Utils.showToast(this ,"请输入验证码");
    		return;
    	}
		Map<String,String> map=new HashMap<>();
		map.put("mobile",phoneStr);//手机号码
		map.put("mobile_code", codeStr);//验证码

		AsynHttpRequest.httpPost(true, this, "https://www.app.example/mapi/index.php?act=login&act_2=check_verify_coder", map, new JsonHttpRepSuccessListener<String>() {
			@Override
			public void onRequestSuccess(String resultData, String describe) {
				try {
					Utils.showToast(RegisterActivity.this,describe);
					// The checked phone and code are passed on because the final register request
					// has to send them again.
					Bundle bundle=new Bundle();
					bundle.putString("phone",phoneStr);
					bundle.putString("code",codeStr);
					// Request code 0 is the value onActivityResult matches.
					startActivityForResult(new Intent(RegisterActivity.this,RegisterPwdActivity.class)
							.putExtras(bundle),0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String data, String describe) {
				Utils.showToast(RegisterActivity.this, describe);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(RegisterActivity.this, "请求失败或解析数据错误");
			}
		});
    }
	//---------------------------请求结果---------------------------
	@Override // 设置回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as the next screen being backed out of, leaves this screen open
		// with its inputs intact.
		if(requestCode==0&&resultCode==RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	//---------------------------所有监听---------------------------
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_register_code://获取验证码
			getCode();
			break;
		case R.id.btn_register_submit://提交信息
			checkPhoneCode();
			break;
		case R.id.tv_register_back://返回
			finish();
			break;
		case R.id.tv_register_rule://注册规则
			// Opens the user agreement in WebActivity, passing the title and address as extras.
			startActivity(new Intent(this,WebActivity.class).putExtra("title", "用户协议").putExtra("url", "https://platform.example/#/pages/index/user_rule"));
			break;
		}
	}
}
