/*
 * Shows the user's wallet balance, a list of recharge packages and a list of payment methods, then
 * creates a recharge order and hands it to the WeChat or Alipay SDK. onCreate starts three
 * independent asynchronous requests. Their callbacks fill tvAmount, the package radio buttons in
 * layoutRB (backed by list), and the payment rows in radioGroup (backed by listWay and
 * listCheckBox). The user's choices live in walletId and payType, which createRechargeOrder reads
 * when the submit button is tapped. Alipay results return on a worker thread and reach the UI
 * through mHandler, while WeChat results are picked up in onResume through static flags on Const.
 */
package com.obdetor.ylplatform.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.PayInfoResponse;
import com.obdetor.ylplatform.response.PayTypeResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.response.WalletIndexResponse;
import com.obdetor.ylplatform.tools.PayResult;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.LineBreakLayoutRB;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @link: 钱包
 */
public class WalletActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Filled only by onCheckedChanged. createRechargeOrder refuses to submit while it is still
     * empty.
     */
    private String walletId = "";   //套餐id
    /**
     * Set to the first kept payment entry's id once the list loads, then changed by row or
     * checkbox taps; only the values "2" and "5" lead to a payment SDK call after the order is
     * created.
     */
    private String payType = "";    //支付方式
    /**
     * Parallel to listWay: the checkbox at position i carries tag i and belongs to listWay entry
     * i, which is how the click handlers map a checkbox back to its payment id.
     */
    private List<CheckBox> listCheckBox;
    /**
     * Packages in server order; entry i matches the radio button whose view id was set to i, so a
     * checked id can be used directly as an index here.
     */
    private List<WalletIndexResponse> list;
    private TextView tvAmount;
    private LineBreakLayoutRB layoutRB;
    private LinearLayout radioGroup;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Payment methods kept after the id "1" entries are filtered out; indexes here are the
     * checkbox tags.
     */
    private List<PayTypeResponse> listWay;
    /**
     * Created and registered in initViews; wechatPay sends its request through this handle.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_wallet);
        initViews();
        getUserInfo();
        getWalletIndex();
        getPayType();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //微信支付回调
        if (Const.wx_pay) {
            // Both flags are cleared so a later resume does not repeat the work, and only when
            // wx_pay_done was set does the activity report RESULT_OK and reload the balance;
            // neither flag is set anywhere in this class.
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                setResult(Activity.RESULT_OK);
                getUserInfo();
            }
        }
    }

    /**
     * Must run before the three requests in onCreate, because their callbacks write into the lists
     * and views created here.
     */
    private void initViews() {
        setTitles("钱包");
        setRightMenu("账单");
        listWay = new ArrayList<>();
        listCheckBox = new ArrayList<>();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        tvAmount = (TextView) findViewById(R.id.tv_wallet_amount);
        layoutRB = (LineBreakLayoutRB) findViewById(R.id.rg_wallet);
        layoutRB.setOnCheckedChangeListener(this);
        list = new ArrayList<>();
        radioGroup = (LinearLayout) findViewById(R.id.rg_wallet_pay);


        findViewById(R.id.btn_wallet_submit).setOnClickListener(this);
        findViewById(R.id.tv_wallet_rule).setOnClickListener(this);
        // One shared params object is reused for every inflated payment row.
        layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 支付方式
     */
    private void getPayType() {


        // On success each array element is parsed with Gson into a PayTypeResponse, kept unless
        // its id is "1", and then one row per kept entry is inflated into radioGroup.
        AsynHttpRequest.httpGet(this, "https://platform.example/api/pay/paylist", JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    JSONArray jsonArray = obj;
                    int len = jsonArray.length();

                    for (int i = 0; i < len; i++) {
                        Gson gson = new Gson();
                        PayTypeResponse response = gson.fromJson(jsonArray.getJSONObject(i)
                                .toString(), PayTypeResponse.class);
                        if (!response.id.equals("1")) {
                            listWay.add(response);
                        }
                    }
                    int size = listWay.size();
                    for (int i = 0; i < size; i++) {
                        PayTypeResponse response = listWay.get(i);
                        // Each row shows the logo, or the wallet_pay drawable when the logo is
                        // empty, plus the method name and a checkbox.
                        View inflate = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                        ImageView ivSchoolLogo = inflate.findViewById(R.id.iv_pay_logo);
                        if (Utils.isEmpty(response.logo)) {
                            ivSchoolLogo.setImageResource(R.drawable.wallet_pay);
                        } else {
                            Utils.showImage(WalletActivity.this, response.logo, R.drawable.no_banner, ivSchoolLogo);
                        }
                        ((TextView) inflate.findViewById(R.id.tv_pay_text)).setText(response.name);
                        ((TextView) inflate.findViewById(R.id.tv_pay_left)).setText(response.id.equals("1") ? "当前余额：￥0.0" : "");
                        CheckBox cbCheckBox = inflate.findViewById(R.id.cb_pay_selector);
                        cbCheckBox.setTag(i);
                        // Only the first row starts checked, which matches payType being set to
                        // entry 0 after the loop.
                        cbCheckBox.setChecked(i == 0);
                        listCheckBox.add(cbCheckBox);
                        // A tap anywhere on the row finds that row's own checkbox inside v, checks
                        // it and unchecks every other one, giving single-choice behaviour without
                        // a RadioGroup.
                        inflate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (CheckBox checkBox : listCheckBox) {
                                    if (checkBox == v.findViewById(R.id.cb_pay_selector)) {
                                        checkBox.setChecked(true);
                                        int index = (int) checkBox.getTag();
                                        payType = listWay.get(index).id;
                                    } else {
                                        checkBox.setChecked(false);
                                    }
                                }
                            }
                        });
                        // A CheckBox toggles itself on click, so tapping an already checked box
                        // would clear it; the loop sets it back to true, and the other boxes are
                        // cleared.
                        cbCheckBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (CheckBox checkBox : listCheckBox) {
                                    if (checkBox == v) {
                                        checkBox.setChecked(true);
                                        int index = (int) checkBox.getTag();
                                        payType = listWay.get(index).id;
                                    } else {
                                        checkBox.setChecked(false);
                                    }
                                }
                            }
                        });
                        inflate.setLayoutParams(layoutParams);
                        radioGroup.addView(inflate);
                    }
                    // With an empty list payType stays "", and a later submit sends empty type and
                    // pay_way values.
                    if (size > 0) {
                        payType = listWay.get(0).id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(WalletActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(WalletActivity.this, "网络开小差啦"));


    }

    /**
     * 用户信息（含钱包余额）
     */
    private void getUserInfo() {
        // Posts an empty form and shows walletMoney prefixed with ￥. It is called on create and
        // again after a successful WeChat or Alipay payment, so the shown balance is refreshed.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", new HashMap(), UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                tvAmount.setText("￥" + obj.walletMoney);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(WalletActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(WalletActivity.this, "网络开小差啦"));
    }

    /**
     * 钱包套餐
     */
    private void getWalletIndex() {
        // Each array element becomes both a list entry and a radio button in layoutRB, at the same
        // index.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Recharge/setMeal", new HashMap(), JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    JSONArray jsonArray = obj;
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        Gson gson = new Gson();
                        WalletIndexResponse response = gson.fromJson(jsonArray.getJSONObject(i)
                                .toString(), WalletIndexResponse.class);
                        list.add(response);
                        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R
                                .layout.view_rb_wallet, null);
                        // For money 100 and remark "x" the label reads "￥100 (x)"; with an empty
                        // remark it is just "￥100".
                        radioButton.setText("￥" + response.money + (Utils.isEmpty(response
                                .remark) ? "" : " (" + response.remark + ")"));
                        // Using the index as the view id is what lets onCheckedChanged treat
                        // checkedId as a position in list.
                        radioButton.setId(i);
                        radioButton.setChecked(i == 0);
                        layoutRB.addView(radioButton);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(WalletActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(WalletActivity.this, "网络开小差啦"));
    }

    /**
     * 提交的支付渠道：微信(2)按4提交，其余原样
     */
    private String getPayWay() {
        // Example: payType "2" gives "4"; payType "5" gives "5" unchanged.
        return payType.equals("2") ? "4" : payType;
    }

    /**
     * 提交的支付类型：支付宝(5)按3提交，其余原样
     */
    private String getPayment() {
        // Example: payType "5" gives "3"; payType "2" gives "2". Together with getPayWay, a "2"
        // order posts type "2" and pay_way "4", and a "5" order posts type "3" and pay_way "5".
        return payType.equals("5") ? "3" : payType;
    }

    /**
     * 购买套餐
     */
    private void createRechargeOrder() {
        // Without a chosen package no request is made; the payment method is not checked here.
        if (Utils.isEmpty(walletId)) {
            Utils.showToast(WalletActivity.this, "请选择充值金额");
            return;
        }
        Map<String, String> datas = new HashMap<>();
        datas.put("package_id", walletId);
        datas.put("type", getPayment());
        datas.put("pay_way", getPayWay());

        // The response is routed by the current payType: "2" goes to wechatPay, "5" goes to payV2,
        // and any other value does nothing after the order is created.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Recharge/getOrderPay", datas, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse obj, String describe) {
                if (payType.equals("2")) {
                    wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                } else if (payType.equals("5")) {
                    payV2(obj.body);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(WalletActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(WalletActivity.this, "网络开小差啦"));
    }

    /**
     * 微信下单
     *
     * @param appId
     * @param partnerid
     * @param prepayid
     * @param noncestr
     * @param timestamp
     * @param sign
     */
    private void wechatPay(String appId, String partnerid, String prepayid, String noncestr, String timestamp,
                           String sign, String signType) {
        // The package value is the fixed string "Sign=WXPay", and the signType argument is not
        // copied into the request. The payment result does not come back here; onResume handles it
        // through the Const flags.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * Message code that handleMessage uses to recognise Alipay results.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * 支付宝下单
     *
     * @param orderString
     */
    public void payV2(final String orderString) {
        // PayTask.payV2 blocks until the user finishes in the Alipay SDK, so it runs on a new
        // thread, and its result map is passed back as a message.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(WalletActivity.this);
                Map<String, String> result = alipay.payV2(orderString, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * may touch views and call setResult.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(WalletActivity.this, "支付成功");
                        // Mirrors the WeChat path in onResume: the caller gets RESULT_OK and the
                        // balance is reloaded.
                        setResult(Activity.RESULT_OK);
                        getUserInfo();
                    } else {
                        Utils.showToast(WalletActivity.this, "支付失败");

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Clicks for the submit button, the rule link and the title-bar menu created by
        // setRightMenu in initViews all arrive here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_wallet_submit://提交
                createRechargeOrder();
                break;
            case R.id.tv_wallet_rule://协议
                startActivity(new Intent(this, WebActivity.class).putExtra("title", "用户协议")
                        .putExtra("url", "https://platform.example/#/pages/index/user_rule"));
                break;
            case R.id.tv_view_title_menu://账单

                startActivity(new Intent(this,RechargeRecordActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Because of setId(i) in getWalletIndex, checkedId 0 maps to the first package, 1 to the
        // second, and so on.
        walletId = list.get(checkedId).id;
    }
}
