/*
 * Handles push broadcasts by branching on the intent action. A registration ID is posted to the
 * server through bindDevice, and a custom message is logged and passed to processCustomMessage.
 * Notification receipt and opening log the extra payload, a connection change logs its new state,
 * and any other action is logged as unhandled. Before branching, every extra is logged through
 * printBundle. Any exception inside onReceive is caught and printed, so it does not leave the
 * receiver.
 */
package com.obdetor.ylplatform.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.helper.Logger;

import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-Example";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// getExtras returns null when the intent has no extras. printBundle then throws on
			// keySet before any branch runs, and the catch below absorbs the exception.
			Bundle bundle = intent.getExtras();
			Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
				//send the Registration Id to your server...
				bindDevice(context, regId);//绑定设备
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
				processCustomMessage(context, bundle);
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				String extras = bundle.getString("cn.jpush.android.EXTRA");
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知" + extras);
				Utils.loge("==============" + extras);
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
				Utils.loge("==============" + bundle.getString("cn.jpush.android.EXTRA"));
			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				// Defaults to false when the extra is missing.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
			} else {
				Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 绑定设备
	 */
	private void bindDevice(final Context context, String regId) {
		// Binding is skipped unless a login token is stored and the registration ID is non-empty,
		// as judged by Utils.isEmpty.
		if (Utils.isEmpty(MyPreferences.getInstance(context).getToken()) || Utils.isEmpty(regId)) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("registration_id", regId);
		// The reply is parsed as a plain Object and ignored on success. A failure shows a toast
		// through the receiver's context.
		AsynHttpRequest.httpPostMAP(context, "https://app.example/api/common/setUserTags", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(context, describe);
			}

			@Override
			public void onRequestSuccess(Object obj, String describe) {
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
	}


	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Each key gets its own line. The notification ID and the connection flag are read with
		// their typed getters, the extra is expanded as JSON, and every other value is read with
		// the generic get.
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if(key.equals("cn.jpush.android.EXTRA")) {
				// An empty or missing extra adds no line and only logs an info message.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Logger.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					// If the extra is not a JSON object, this constructor throws before anything
					// is appended. An error is logged and the loop moves on to the next key.
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						// One line per JSON field, each prefixed with the bundle key. For example,
						// a field named id produces one line showing the extra key and "id -
						// <value>".
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Logger.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		return sb.toString();
	}


	private void processCustomMessage(Context context, Bundle bundle) {
	}

}
