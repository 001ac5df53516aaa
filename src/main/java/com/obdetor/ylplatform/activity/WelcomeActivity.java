/*
 * Splash screen that opens MainActivity after 1500 ms and meanwhile registers the device for push
 * messages. The push token is copied into the shared Const.cToken both right away and again when
 * registration succeeds. RegisterPwdActivity later reads that field to bind the device.
 */
package com.obdetor.ylplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.Const;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

/**
 * 描述:欢迎页面
 */
public class WelcomeActivity extends BaseActivity {

	private Handler handler=new Handler();
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			// Clears any queued copy of this task before the splash hands over to MainActivity and
			// closes itself.
			handler.removeCallbacks(this);//移除待执行的当前任务
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			finish();
		}
	};
	//---------------------------初始化---------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_welcome);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending runnable so that leaving the splash early does not start MainActivity
        // from a destroyed activity.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
    //初始化
    private void initView() {
    	// The 1500 ms delay runs in parallel with push registration; navigation does not wait for
    	// registration to finish.
    	handler.postDelayed(runnable,1500);
    	XGPushConfig.enableDebug(this, true);
    	XGPushConfig.getToken(this);
		XGPushManager.registerPush(getApplicationContext(),new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.w("TPush", "+++ register push sucess. token:" + data + "flag"+flag);
				// Overwrites the token read at the end of initView with the value available after
				// registration succeeded.
				Const.cToken = XGPushConfig.getToken(getApplicationContext());
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.w("TPush",
						"+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
			}
		});
		// Read immediately as well as in onSuccess; whichever write happens last is the value
		// kept.
		Const.cToken = XGPushConfig.getToken(this);
    }
}
