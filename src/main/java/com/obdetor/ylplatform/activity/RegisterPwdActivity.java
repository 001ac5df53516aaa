/*
 * Final sign-up step: collects password, nickname and sex, then posts them with the phone number
 * and verification code received as extras from the previous screen. On a successful reply, the
 * user id and token from the response's data object are stored in preferences. The push channel is
 * then bound to that token when a push token is known, and RESULT_OK is returned so the calling
 * screen closes too. The radio group sets the sex value, and the checkbox toggles whether the
 * password is shown.
 */
package com.obdetor.ylplatform.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoginResponse;
import com.obdetor.ylplatform.tools.StatusBarUtil;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册设置密码
 */
public class RegisterPwdActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener {

	private EditText etPwd;//密码
	private ContainsEmojiEditText etName;//昵称
	private CheckBox cbShow;
	private String phoneStr;//手机号码
	private String codeStr;//验证码
	/**
	 * "1" is sent if the radio group never reports a change; per the request map, "0" means female
	 * and "1" male.
	 */
	private String sexStr="1";//性别
	//---------------------------初始化---------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_register_pwd);
		initView();
	}
	private void initView() {
		setStatusBarHeight();
		StatusBarUtil.setDarkMode(this);
		etPwd=(EditText) findViewById(R.id.et_register_pwd_pwd);
		etName=(ContainsEmojiEditText) findViewById(R.id.et_register_pwd_name);
		((RadioGroup)findViewById(R.id.rg_register_pwd)).setOnCheckedChangeListener(this);
		findViewById(R.id.tv_view_title_back).setOnClickListener(this);
		findViewById(R.id.btn_register_pwd_submit).setOnClickListener(this);
		phoneStr=getIntent().getStringExtra("phone");
		codeStr=getIntent().getStringExtra("code");
		cbShow= (CheckBox) findViewById(R.id.cb_register_pwd_show_pwd);
		cbShow.setOnCheckedChangeListener(this);
	}
	//---------------------------提交数据---------------------------
	//注册
    public void register() {
    	// The password is checked before the nickname, so with both empty only the password toast
    	// appears.
    	final String password=etPwd.getText().toString().trim();
    	if(Utils.isEmpty(password)) {
    		Utils.showToast(this ,"请输入密码");
    		return;
    	}
    	String name=etName.getText().toString().trim();
    	if(Utils.isEmpty(name)) {
    		Utils.showToast(this ,"请输入昵称");
    		return;
    	}
		Map<String,String> map=new HashMap<>();
		map.put("mobile", phoneStr);//手机号码
		map.put("user_name", name);//用户名
		map.put("user_pwd", password);//密码
		map.put("mobile_code", codeStr);//验证码
		map.put("sex", sexStr);//性别（0：女，1：男）
		// A fixed type "1" is sent for this registration request.
		map.put("type", "1");//注册类型

		AsynHttpRequest.httpPost(true, this, "https://www.app.example/mapi/index.php?act=register&act_2=index", map, new JsonHttpRepSuccessListener<String>() {
			@Override
			public void onRequestSuccess(String resultData, String describe) {
				try {
					// The reply's data object is mapped onto LoginResponse. A missing data key or
					// malformed JSON throws and is caught below, which skips storing, the toast
					// and finishing, and leaves the screen open.
					JSONObject object=new JSONObject(resultData);
					LoginResponse response= new Gson().fromJson(object.getJSONObject("data").toString(), LoginResponse.class);
					// The token must be stored before bindDevice runs, because bindDevice reads it
					// back from preferences.
					preferences.setUserId(response.id);
					preferences.setToken(response.token);
					bindDevice();
					Utils.showToast(RegisterPwdActivity.this,describe);
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String data, String describe) {
				Utils.showToast(RegisterPwdActivity.this, describe);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(RegisterPwdActivity.this, "请求失败或解析数据错误");
			}
		});
    }
    //绑定设备
	private void bindDevice() {
		// Const.cToken holds the push token set at startup; without one, no binding request is
		// made.
		if(Utils.isEmpty(Const.cToken)) {
			return;
		}
		Map<String,String> map=new HashMap<>();
		map.put("token",preferences.getToken());//接口令牌
		map.put("channe_id",Const.cToken);//通道ID
		map.put("type", "1");//类型

        // Every callback is empty, so the outcome of binding is ignored and the user sees nothing
        // either way.
        AsynHttpRequest.httpPost(false, this, "https://www.app.example/mapi/index.php?act=register&act_2=devices", map, new JsonHttpRepSuccessListener<String>() {
			@Override
			public void onRequestSuccess(String resultData, String describe) {

			}

			@Override
			public void onRequestFail(String data, String describe) {

			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {

			}
		});
	}
    //---------------------------所有监听---------------------------
    @Override
    public void onClick(View v) {
    	super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_register_pwd_submit:
			register();
			break;
		case R.id.tv_view_title_back:
			finish();
			break;
		}
    }
	@Override // 密码明文
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked hides the password and unchecked shows plain text; the cursor is then moved to
		// the end of the text.
		etPwd.setTransformationMethod(isChecked ?
				//隐藏密码
				  PasswordTransformationMethod.getInstance() :
				//显示密码
				  HideReturnsTransformationMethod.getInstance());
		etPwd.setSelection(etPwd.getText().toString().length());
	}
	@Override // 切换性别
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the two buttons leave sexStr unchanged.
		switch (checkedId) {
		case R.id.rb_register_pwd_man:
			sexStr="1";
			break;
		case R.id.rb_register_pwd_woman:
			sexStr="0";
			break;
		}
	}
}
