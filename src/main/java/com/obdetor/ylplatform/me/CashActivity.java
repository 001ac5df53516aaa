/*
 * Lets the user withdraw their balance to a bound bank card. On creation it fetches balances, the
 * fee rate and the card list in parallel, and the last card returned becomes the default choice.
 * The user can switch cards through a dialog, request an SMS code sent to the card's mobile
 * number, and submit an amount. Submitting checks the input in order, and if the card's sign_state
 * is not "1" it offers to open a signing page in the browser instead. Opening that page sets
 * isSign, and onResume then closes this screen when the user comes back.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.AddBankResponse;
import com.obdetor.ylplatform.response.BankCardResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectCardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现
 */
public class CashActivity extends BaseActivity {
	
	private TextView tvRate;
	private TextView tvAmount;
	private TextView tvAmountCash;
	private TextView tvAmountDJ;
	private TextView tvCard;
	private TextView tvGet;
	private EditText etAmount;
	private EditText etCode;
	private TextView tvMobile;
	
	/**
	 * Starts empty so submit refuses to proceed until a card has been chosen; it is always set
	 * together with card.
	 */
	private String bankId = "";
	/**
	 * The currently chosen card, set by getBankCard and by the selection dialog; submit, getCode
	 * and the signing flow all read it.
	 */
	private BankCardResponse.BankCard card;
	private List<BankCardResponse.BankCard> list;
	private SelectCardDialog selectCardDialog;
	private ConfirmDialog confirmDialog;
	
	//标记是否跳转签约灵活用工，再次进入页面的状态
	private boolean isSign = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_cash);
		initViews();
		getUserInfo();
		getBankCard(false);
		getRate();
	}
	
	private void initViews() {
		setTitles("提现");
		setRightMenu("提现记录");
		
		list = new ArrayList<BankCardResponse.BankCard>();
		
		etAmount = (EditText) findViewById(R.id.et_cash_amount);
		tvAmount = (TextView) findViewById(R.id.tv_cash_amount);
		tvAmountDJ = (TextView) findViewById(R.id.tv_cash_amount_dj);
		tvAmountCash = (TextView) findViewById(R.id.tv_cash_amount_cash);
		tvCard = (TextView) findViewById(R.id.tv_cash_card);
		etCode = (EditText) findViewById(R.id.et_cash_code);
		tvGet = (TextView) findViewById(R.id.tv_cash_get);
		tvGet.setOnClickListener(this);
		tvMobile = (TextView) findViewById(R.id.tv_cash_mobile);
		tvRate = (TextView) findViewById(R.id.tv_cash_rate);
		
		findViewById(R.id.layout_cash_card).setOnClickListener(this);
		findViewById(R.id.btn_cash_submit).setOnClickListener(this);
		findViewById(R.id.tv_cash_question).setOnClickListener(this);
	}
	
	//获取用户信息
	private void getUserInfo() {
		HashMap<String, String> map = new HashMap<>();
		AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
			@Override
			public void onRequestSuccess(UserInfoResponse response, String describe) {
				// Shows three balances from the profile response: the withdrawable amount, the
				// frozen amount and the disposable amount.
				tvAmount.setText("￥" + response.withdrawal);
				tvAmountDJ.setText("￥" + response.freeze_money);
				tvAmountCash.setText("￥" + response.disposableMoney);
			}
			
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(CashActivity.this, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
	}
	
	//获取费率
	private void getRate() {
		HashMap<String, String> map = new HashMap<>();
		AsynHttpRequest.httpPostMAP(this, "https://app.example/api/common/cremactericReflex", map, Double.class, new JsonHttpRepSuccessListener<Double>() {
			@Override
			public void onRequestSuccess(Double response, String describe) {
				tvRate.setText("￥" + response);
			}
			
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(CashActivity.this, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
	}
	
	//获取银行卡列表
	private void getBankCard(boolean isDialog) {
		HashMap<String, String> map = new HashMap<>();
		
		AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Bank/bankList", map, BankCardResponse.class, new JsonHttpRepSuccessListener<BankCardResponse>() {
			@Override
			public void onRequestSuccess(BankCardResponse response, String describe) {
				// With no cards the method returns early, so the list and choice stay unchanged
				// and no dialog opens.
				if (response == null || response.data == null || response.data.size() == 0) {
					Utils.showToast(CashActivity.this, "请先绑定银行卡");
					return;
				}
				
				list.clear();
				list.addAll(response.data);
				int size = list.size();
				if (size > 0) {
					// The last card in the response becomes the default, for example with three
					// cards, index 2 is chosen.
					card = list.get(size - 1);
					tvCard.setText(card.name + "\t\t" + card.card);
					bankId = card.id;
					
					// A card without idNo is still chosen here, but submit later refuses it.
					if (Utils.isEmpty(card.idNo)) {
						Utils.showToast(CashActivity.this, "检测到未签约灵活用工，请添加新的银行卡");
					}
				}
				
				if (isDialog) {
					showSelectCardDialog();
				}
			}
			
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(CashActivity.this, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
	}
	
	//显示选择银行卡弹框
	private void showSelectCardDialog() {
		// Built once; later taps reuse the same dialog and its listener.
		if (selectCardDialog == null) {
			selectCardDialog = new SelectCardDialog(this, list, 0);
			selectCardDialog.setOnSelectCardListener(new SelectCardDialog.OnSelectCardListener() {
				@Override
				public void onSelectDone(BankCardResponse.BankCard card) {
					CashActivity.this.card = card;
					tvCard.setText(card.name + "\t\t" + card.card);
					bankId = card.id;
					
					if (Utils.isEmpty(card.idNo)) {
						Utils.showToast(CashActivity.this, "检测到此银行卡未签约灵活用工，请更换银行卡");
					}
				}
			});
		}
		selectCardDialog.show();
	}
	
	//获取验证码
	private void getCode() {
		// The code is sent to the chosen card's mobile number, so a card must be chosen first.
		if (card == null) {
			Utils.showToast(this, "请选择银行卡");
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("mobile", card.mobile);
		AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/sendSms", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
			@Override
			public void onRequestSuccess(Object response, String describe) {
				tvMobile.setVisibility(View.VISIBLE);
				tvMobile.setText("验证码已发送至+86 " + card.mobile);
				// Passes the get-code view to Utils.timerCount once the SMS is sent.
				Utils.timerCount(CashActivity.this, tvGet);
			}
			
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(CashActivity.this, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
	}
	
	//提交提现
	private void submit() {
		// Checks run in order: amount, card, card idNo, SMS code, and finally signing state. The
		// first failure shows a toast and stops, so the request is sent only when all checks pass.
		String amount = etAmount.getText().toString().trim();
		if (Utils.isEmpty(amount)) {
			Utils.showToast(this, "请输入提现金额");
			return;
		}
		if (Utils.isEmpty(bankId)) {
			Utils.showToast(this, "请选择银行卡");
			return;
		}
		
		// card is non-null here because bankId is only non-empty after a card has been assigned.
		if (Utils.isEmpty(card.idNo)) {
			Utils.showToast(this, "检测到此银行卡未签约灵活用工，请更换银行卡");
			return;
		}
		
		String code = etCode.getText().toString().trim();
		if (Utils.isEmpty(code)) {
			Utils.showToast(this, "请输入验证码");
			return;
		}
		
		// An unsigned card, where sign_state is empty or not "1", sends the user to the signing
		// prompt instead of submitting.
		if (Utils.isEmpty(card.sign_state) || !card.sign_state.equals("1")) {
			showConfirmDialog();
			return;
		}
		
		Map<String, String> map = new HashMap<>();
		map.put("bank_id", card.id);
		// The amount is sent as the trimmed text the user typed, without local parsing.
		map.put("money", amount);
		map.put("code", code);
		
		AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Withdrawal/add", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
			@Override
			public void onRequestSuccess(Object response, String describe) {
				Utils.showToast(CashActivity.this, describe);
				finish();
			}
			
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(CashActivity.this, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
	}
	
	//签约灵活用工
	private void getSignUrl() {
		// Asks the server for a signing URL using the chosen card's name and idNo, then opens it
		// in an external viewer through ACTION_VIEW.
		Map<String, String> map = new HashMap<>();
		map.put("name", card.name);
		map.put("idNo", card.idNo);
		AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Bank/bankSignInfo", map, AddBankResponse.class, new JsonHttpRepSuccessListener<AddBankResponse>() {
			@Override
			public void onRequestSuccess(AddBankResponse response, String describe) {
				// isSign is set before launching so that returning to this screen closes it.
				isSign = true;
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(response.sign_url);
				intent.setData(content_url);
				startActivity(intent);
			}
			
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(CashActivity.this, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
	}
	
	//显示确认弹框
	private void showConfirmDialog() {
		// The dialog is built once, but its listener reads the card field when tapped, so it acts
		// on whichever card is chosen at that moment. A card's own sign_url is opened directly; if
		// it is empty, the URL is fetched through getSignUrl.
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(this, "提示", "检测到未签约灵活用工，是否前往签约灵活用工？", "取消", "确定");
			confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
				@Override
				public void onCancelDone(boolean isCancel) {
					if (!isCancel) {
						if (!Utils.isEmpty(card.sign_url)) {
							isSign = true;
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(card.sign_url);
							intent.setData(content_url);
							startActivity(intent);
						} else {
							getSignUrl();
						}
					}
				}
			});
		}
		confirmDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after the first onCreate, but isSign is false then, so the screen
		// closes only on return from the signing page.
		if (isSign) {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 0 with RESULT_OK closes this screen.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.layout_cash_card:
				// If cards are already loaded the picker opens at once; otherwise the list is
				// fetched first and the picker opens when it arrives.
				if (list.size() > 0) {
					showSelectCardDialog();
				} else {
					getBankCard(true);
				}
				break;
			case R.id.tv_cash_get:  //获取验证码
				getCode();
				break;
			case R.id.btn_cash_submit:  //提交提现
				submit();
				break;
			case R.id.tv_cash_question: //常见问题
				startActivity(new Intent(this, WebActivity.class)
						.putExtra("title", "常见问题")
						.putExtra("url", "https://app.example/#/pages/index/cash_question"));
				break;
			case R.id.tv_view_title_menu:
				startActivity(new Intent(this, CashRecordActivity.class));
				break;
			default:
				break;
		}
	}
}
