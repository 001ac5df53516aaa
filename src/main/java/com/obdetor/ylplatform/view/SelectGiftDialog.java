/*
 * Shows a bottom-anchored gift picker: each gift in the caller's list gets a cell with minus and
 * plus buttons, and every change recomputes the total price on the submit button. On creation it
 * requests the user's info, and only when that succeeds does it fetch the payment methods and
 * build one single-choice row per method. Submit first requires role to equal 4, then packs all
 * gift counts into a JSON array string and passes it, with the converted pay code, to the listener
 * registered through setOnAddListener.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.GiftResponse;
import com.obdetor.ylplatform.response.PayTypeResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 底部弹窗-选择礼物对话框 */
public class SelectGiftDialog extends Dialog implements View.OnClickListener {
	private LinearLayout.LayoutParams layoutParams;
	private final Context context;
	private Button btnSubmit;
	/**
	 * The caller's objects; the counter buttons change each item's num in place, so chosen counts
	 * stay on those objects after the dialog closes.
	 */
	private final List<GiftResponse> list;
	private OnAddListener onAddListener;
	private LinearLayout radioGroup;
	private List<PayTypeResponse> listWay;
	private List<CheckBox> listCheckBox;
	/**
	 * Stays empty until the payment list loads, then holds the id of the first listed method
	 * unless the user picks another row.
	 */
	private String payType = ""; //支付方式
	private double totalAmount = 0d; //总额
	/**
	 * Stays 0 until the user info response arrives, so a submit tap before that opens the role
	 * dialog.
	 */
	private int role;
	private ConfirmDialog confirmDialogRole;
	
	public SelectGiftDialog(Context context, List<GiftResponse> list) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.list = list;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_gift);
		findViewsInit();
		getUserInfo();
	}
	
	/** 初始化控件 */
	private void findViewsInit() {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM); //设置dialog在底部显示
		window.setWindowAnimations(R.style.mystyle); //设置窗口弹出动画
		setCanceledOnTouchOutside(true); //点击空白处关闭
		WindowManager.LayoutParams lp = window.getAttributes(); //得到对话框的布局参数
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; //宽充满屏
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.5f; //黑暗度
		window.setAttributes(lp);
		
		listWay = new ArrayList<>();
		listCheckBox = new ArrayList<>();
		radioGroup = findViewById(R.id.rg_gift_pay);
		// One params instance is reused for every payment row added to the container.
		layoutParams = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//礼物列表
		LinearLayout giftLayout = findViewById(R.id.layout_gift_list);
		int screenWidth = Utils.getScreenWidth(context);
		// Each gift cell is one third of the screen wide, e.g. 1080 px gives 360 px cells, so
		// three cells fill the width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
		int size = list.size();
		for (int i = 0; i < size; i++) {
			GiftResponse item = list.get(i);
			View view = getLayoutInflater().inflate(R.layout.view_gift_item, null);
			ImageView imgGift = view.findViewById(R.id.iv_gift_img);
			Utils.showImage(context, item.img, R.drawable.default_head, imgGift);
			((TextView) view.findViewById(R.id.tv_gift_name)).setText(item.name);
			((TextView) view.findViewById(R.id.tv_gift_price)).setText("￥" + item.price);
			TextView tvNum = view.findViewById(R.id.tv_gift_num);
			tvNum.setText(String.valueOf(item.num));
			((TextView) view.findViewById(R.id.tv_gift_del)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Counts never go below zero; a tap at zero just redraws 0 and the total.
					if (item.num > 0) item.num--;
					tvNum.setText(String.valueOf(item.num));
					getTotalAmount();
				}
			});
			((TextView) view.findViewById(R.id.tv_gift_add)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No upper limit is applied to the count.
					item.num++;
					tvNum.setText(String.valueOf(item.num));
					getTotalAmount();
				}
			});
			view.setLayoutParams(params);
			giftLayout.addView(view);
		}
		findViewById(R.id.iv_gift_close).setOnClickListener(this);
		btnSubmit = findViewById(R.id.btn_gift_submit);
		btnSubmit.setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}
	
	/** 计算总金额 */
	private void getTotalAmount() {
		// The total is rebuilt from every item on each call rather than adjusted by the changed
		// item, e.g. counts 2 and 1 at 9.9 and 5 give 24.8.
		totalAmount = 0d;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			GiftResponse item = list.get(i);
			totalAmount += item.num * item.price;
		}
		btnSubmit.setText("支付金额：￥" + totalAmount);
	}
	
	/** 获取所选礼物的JSON，未选择礼物时返回空串 */
	private String getValue() {
		// Every gift is written, including those with count 0; the empty string is returned only
		// when the counts add up to zero or JSON building throws.
		String result = "";
		try {
			int size = list.size();
			JSONArray array = new JSONArray();
			int index = 0; //所选礼物总数
			for (int i = 0; i < size; i++) {
				GiftResponse item = list.get(i);
				JSONObject obj = new JSONObject();
				obj.put("gift_id", item.id);
				obj.put("num", item.num);
				index += item.num;
				array.put(obj);
			}
			// For example, counts 0 and 2 give a total of 2, so an array with both entries is
			// returned, the first with num 0.
			if (index <= 0) return result; //没有选择礼物
			return array.toString();
		} catch (JSONException e) {
			return result;
		}
	}
	
	/** 获取用户信息 */
	private void getUserInfo() {
		HashMap mapp = new HashMap<>();
		// The payment list request is chained inside the success callback, so it never runs if
		// this call fails.
		AsynHttpRequest.httpPostMAP(context, "https://app.example/api/user/userInfoo", mapp, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
			@Override
			public void onRequestSuccess(UserInfoResponse obj, String describe) {
				role = obj.roles;
				getPayType(obj.walletMoney);
			}
			
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(context, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
	}
	
	/** 获取支付方式 */
	private void getPayType(String walletMoney) {
		AsynHttpRequest.httpGet(context, "https://app.example/api/pay/paylist", JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequestSuccess(JSONArray obj, String describe) {
				try {
					int size = obj.length();
					for (int i = 0; i < size; i++) {
						JSONObject object = obj.getJSONObject(i);
						PayTypeResponse response = new Gson().fromJson(object.toString(), PayTypeResponse.class);
						// Only entries whose id equals "1" are kept, so the rows built below come
						// from that subset alone.
						if (response.id.equals("1")) listWay.add(response);
					}
					size = listWay.size();
					for (int i = 0; i < size; i++) {
						PayTypeResponse response = listWay.get(i);
						View view = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
						ImageView ivLogo = view.findViewById(R.id.iv_pay_logo);
						if (Utils.isEmpty(response.logo)) ivLogo.setImageResource(R.drawable.wallet_pay);
						else Utils.showImage(context, response.logo, R.drawable.no_banner, ivLogo);
						((TextView) view.findViewById(R.id.tv_pay_text)).setText(response.name);
						((TextView) view.findViewById(R.id.tv_pay_left)).setText(response.id.equals("1") ? "当前余额：￥" + walletMoney : "");
						CheckBox cbSelector = view.findViewById(R.id.cb_pay_selector);
						// The tag stores the row's index into listWay, which the click handlers
						// use to look up the chosen id.
						cbSelector.setTag(i);
						// The first row starts checked, matching the payType set after the loop.
						cbSelector.setChecked(i == 0);
						listCheckBox.add(cbSelector);
						// Clicking anywhere on the row finds the checkbox inside that row and
						// makes it the only checked one.
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								for (CheckBox cb : listCheckBox) {
									if (cb == v.findViewById(R.id.cb_pay_selector)) {
										cb.setChecked(true);
										int uisng = (int) cb.getTag();
										payType = listWay.get(uisng).id;
									} else {
										cb.setChecked(false);
									}
								}
								
							}
						});
						cbSelector.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								for (CheckBox cb : listCheckBox) {
									// A checkbox toggles itself before this runs, so forcing it
									// checked keeps a second tap from leaving nothing selected.
									if (cb == v) {
										cb.setChecked(true);
										int uisng = (int) cb.getTag();
										payType = listWay.get(uisng).id;
									} else {
										cb.setChecked(false);
									}
								}
							}
						});
						view.setLayoutParams(layoutParams);
						radioGroup.addView(view);
					}
					// Sets the default only when at least one method survived the filter;
					// otherwise payType remains empty.
					if (!listWay.isEmpty()) payType = listWay.get(0).id;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(context, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
	}
	
	/** 给下单的值 */
	private String getPayWay() {
		// Converts "2" to "4" and passes every other value through unchanged; this is the code
		// sent to the listener.
		return payType.equals("2") ? "4" : payType;
	}
	
	/** 支付方式5转换为3，其余不变 */
	private String getPayment() {
		return payType.equals("5") ? "3" : payType;
	}
	
	/** 展示角色对话框 */
	private void showRoleDialog() {
		// Built once and reused on later submit taps.
		if (confirmDialogRole == null) {
			confirmDialogRole = new ConfirmDialog(context, "提示", "当前角色不可送礼（普通会员才可送礼）\n请前往“我的”切换", "我已知晓", "去切换");
			confirmDialogRole.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
				@Override
				public void onCancelDone(boolean isCancel) {
					if (!isCancel) {
						// NEW_TASK is added because the context given to the dialog may not be an
						// activity.
						context.startActivity(new Intent(context, MainActivity.class).putExtra("isMe", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						App.getInstance().exit();
					}
				}
			});
		}
		confirmDialogRole.show();
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
			case R.id.iv_gift_close:
				dismiss();
				break;
			case R.id.btn_gift_submit:
				// The role check comes before the gift check, so a user whose role is not 4 never
				// reaches the empty-selection message.
				if (role != 4) {
					showRoleDialog();
					return;
				}
				String value = getValue();
				if (Utils.isEmpty(value)) {
					Utils.showToast(context, "请选择要送的礼物");
				} else {
					// The dialog does not dismiss itself here; with no listener set, a valid
					// submit does nothing.
					if (onAddListener != null) onAddListener.onAddDone(value, getPayWay());
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * value is the JSON array string from getValue and payType the code from getPayWay.
	 */
	public interface OnAddListener {
		void onAddDone(String value, String payType);
	}
	
	public void setOnAddListener(OnAddListener onAddListener) {
		this.onAddListener = onAddListener;
	}
	
}
