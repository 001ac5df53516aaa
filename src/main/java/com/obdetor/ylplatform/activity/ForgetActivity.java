/*
 * Runs the first step of a password reset: the user asks the server for a code sent to a phone
 * number, then submits the number and code to be checked. getCode posts the number and, on
 * success, starts a countdown on the code button. checkPhoneCode posts the number and code and, on
 * success, opens ForgetSubmitActivity for a result, handing it the phone and this screen's flag.
 * When that screen returns RESULT_OK, this one returns RESULT_OK as well and closes, so its caller
 * also sees the reset as done.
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
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:忘记密码，验证手机号码后去重置密码（ForgetSubmitActivity）
 * The "flag" extra (set when opened from changing the password) is handed on to the reset.
 */
public class ForgetActivity extends BaseActivity {

	private ContainsEmojiEditText etPhone;//手机号
	private ContainsEmojiEditText etCode;//验证码
	private Button btnCode;//获取验证码
	//---------------------------初始化---------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with App, so App.exit can close this screen together with the others.
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_forget);
		initView();
	}
	/**
	 * Must run after setContentView, because setTitles and the lookups below search the inflated
	 * layout.
	 */
	private void initView() {
		setTitles("忘记密码");
		etPhone=(ContainsEmojiEditText) findViewById(R.id.et_forget_phone);
		etCode=(ContainsEmojiEditText) findViewById(R.id.et_forget_code);
		btnCode=(Button) findViewById(R.id.btn_forget_code);
		btnCode.setOnClickListener(this);
		findViewById(R.id.btn_forget_submit).setOnClickListener(this);
	}
	//---------------------------提交信息---------------------------
	//获取验证码
	public void getCode() {
		String phone=etPhone.getText().toString().trim();
		// A number that is empty after trimming stops here, before any request is made.
		if(Utils.isEmpty(phone)) {
			Utils.showToast(this ,"请输入手机号码");
			return;
		}
		Map<String,String> map=new HashMap<>();
		map.put("mobile", phone);//手机号码
		map.put("type", "1");//类型：已注册的号码

		AsynHttpRequest.httpPost(true, this, "https://www.app.example/mapi/index.php?act=login&act_2=get_verify_coder", map, new JsonHttpRepSuccessListener<String>() {
			@Override
			public void onRequestSuccess(String resultData, String describe) {
				Utils.showToast(ForgetActivity.this,describe);
				// The countdown starts only after the server accepts the request, so a failed
				// request leaves the button usable for another try.
				Utils.timerCount(ForgetActivity.this,btnCode);
			}

			@Override
			public void onRequestFail(String data, String describe) {
				// Server-side refusals show the server's own message; onError below covers no
				// network or an unreadable reply with a fixed message.
				Utils.showToast(ForgetActivity.this, describe);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(ForgetActivity.this, "请求失败或解析数据错误");
			}
		});
	}
	//验证验证码
	public void checkPhoneCode() {
		// Final because the success callback reads it later to pass the phone on.
		final String phoneStr=etPhone.getText().toString().trim();
		if(Utils.isEmpty(phoneStr)) {
			Utils.showToast(this ,"请输入手机号码");
			return;
		}
		String codeStr=etCode.getText().toString().trim();
		if(Utils.isEmpty(codeStr)) {
			Utils.showToast(this ,"请输入验证码");
			return;
		}
		Map<String,String> map=new HashMap<>();
		map.put("mobile",phoneStr);//手机号码
		map.put("mobile_code", codeStr);//验证码

		AsynHttpRequest.httpPost(true, this, "https://www.app.example/mapi/index.php?act=login&act_2=check_find_coder", map, new JsonHttpRepSuccessListener<String>() {
			@Override
			public void onRequestSuccess(String resultData, String describe) {
				// The flag is passed through unchanged and is null if this screen was opened
				// without one; request code 0 ties the reply to the check in onActivityResult.
				startActivityForResult(new Intent(ForgetActivity.this,ForgetSubmitActivity.class)
						.putExtra("phone",phoneStr).putExtra("flag",getIntent().getStringExtra("flag")),0);
			}

			@Override
			public void onRequestFail(String data, String describe) {
				Utils.showToast(ForgetActivity.this, describe);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(ForgetActivity.this, "请求失败或解析数据错误");
			}
		});
	}
	//---------------------------请求结果---------------------------
	@Override // 重置成功，回到登录
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as the user backing out of the reset screen, keeps this screen
		// open so the code can be checked again.
		if(requestCode==0&&resultCode==RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	//---------------------------所有监听---------------------------
	@Override
	public void onClick(View v) {
		// super handles the title bar's back button; the switch handles only this screen's own
		// buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_forget_code://获取验证码
			getCode();
			break;
		case R.id.btn_forget_submit://下一步
			checkPhoneCode();
			break;
		}
	}
}
