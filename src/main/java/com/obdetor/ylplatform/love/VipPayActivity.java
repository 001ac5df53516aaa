/*
 * Shows the VIP level passed in through the intent, loads the user's role and the list of payment
 * methods, and lets the user buy that level through WeChat or Alipay. onCreate calls initView,
 * which reads the intent extras, and then getUserInfo, whose success chains into getPayType to
 * build one checkbox row per payment method. Pressing submit checks the role and calls pay(),
 * which posts the order and then hands the response to wechatPay or payV2 according to payType.
 * WeChat results come back through static flags in Const that onResume reads. Alipay results are
 * posted to mHandler from a worker thread. On success, both paths either show the coupon dialog or
 * finish with RESULT_OK.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.me.CouponActivity;
import com.obdetor.ylplatform.me.WalletActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.PayInfoResponse;
import com.obdetor.ylplatform.response.PayTypeResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.response.Vip1V1Response;
import com.obdetor.ylplatform.tools.PayResult;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class VipPayActivity extends BaseActivity {

    /**
     * Holds one checkbox per payment row. Its position in this list equals the checkbox tag and
     * the index of the matching entry in listWay, which is how a click is turned into a payType.
     */
    private List<CheckBox> listCheckBox;
    private LinearLayout.LayoutParams layoutParams;

    private IWXAPI api;
    /**
     * The VIP level read from the "level" extra. Its id is sent with the order, and its coupons
     * count decides which success path runs after payment.
     */
    private Vip1V1Response data;
    private List<PayTypeResponse> listWay;
    private LinearLayout layoutPay;
    private String union_id;
    /**
     * The id of the selected payment method. It is set to the first entry once the list loads and
     * is then changed by row clicks. pay() sends "2" to WeChat and "5" to Alipay.
     */
    private String payType;
    private ConfirmDialog confirmDialog;
    /**
     * Filled in from the user info response. The submit button places an order only when this is
     * 4.
     */
    private int role;
    private ConfirmDialog confirmDialogRole;
    private ConfirmDialog confirmDialogCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with App so that App.getInstance().exit(), called from the role
        // dialog, can act on it.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_vip_pay);
        initView();
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WeChat SDK returns to this activity, and the outcome arrives through Const.wx_pay
        // and Const.wx_pay_done. Both flags are cleared before they are acted on, so a later
        // resume does not repeat the success handling. If only wx_pay is set, it is cleared and
        // nothing else happens.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                // Uses the same success branch as the Alipay handler, so both providers end the
                // same way.
                if (data.coupons > 0) {
                    showCouponDialog();
                } else {
                    Utils.showToast(this, "支付成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    private void showCouponDialog() {
        // The dialog is created on first use and then reused for later successes.
        if (confirmDialogCoupon == null) {
            confirmDialogCoupon = new ConfirmDialog(this, "开通成功！", "您的优惠券已放入您的“卡券”里", "我已知晓", "去查看");
            confirmDialogCoupon.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // When the listener reports not cancelled, the coupon list opens with classic
                    // "3" and this activity stays open. Otherwise the activity returns RESULT_OK
                    // and closes.
                    if (!isCancel) {
                        startActivity(new Intent(VipPayActivity.this, CouponActivity.class)
                                .putExtra("classic", "3"));
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
        confirmDialogCoupon.show();
    }

    private void initView() {
        setTitles("开通VIP");
        // The WeChat API must be created and registered here, before wechatPay calls api.sendReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        listCheckBox = new ArrayList<>();
        listWay = new ArrayList<>();
        // The caller must supply a Serializable "level" extra, because vip, price and id are read
        // from it straight away.
        data = (Vip1V1Response) getIntent().getSerializableExtra("level");
        union_id = getIntent().getStringExtra("union_id");
        ((TextView) findViewById(R.id.tv_vip_pay_day)).setText(data.vip);
        ((TextView) findViewById(R.id.tv_vip_pay_date)).setText(Utils.initTime(System.currentTimeMillis(), "yyyy-MM-dd"));
        ((TextView) findViewById(R.id.tv_vip_pay_price)).setText("￥" + data.price);

        findViewById(R.id.btn_vip_pay_submit).setOnClickListener(this);
        findViewById(R.id.tv_vip_pay_rule).setOnClickListener(this);
        layoutPay = findViewById(R.id.layout_vip_pay);
        // One params object is shared by every payment row. RadioGroup.LayoutParams extends
        // LinearLayout.LayoutParams, so it fits the field's type.
        layoutParams = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void getUserInfo() {
        Map<String, String> maps = new HashMap<>();
        // The request is posted with an empty map. On success it stores the role and then loads
        // the payment methods, passing the wallet balance along, so payment rows appear only after
        // user info succeeds.
        AsynHttpRequest.httpPostMAP(this, "https://service.example/api/user/userInfoo", maps, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                role = obj.roles;
                getPayType(obj.walletMoney);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(VipPayActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(VipPayActivity.this, "网络开小差啦"));
    }

    private void getPayType(String walletMoney) {
        AsynHttpRequest.httpGet(this, "https://service.example/api/pay/paylist", JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int size = obj.length();
                    for (int i = 0; i < size; i++) {
                        PayTypeResponse response = new Gson().fromJson(obj.getJSONObject(i).toString(), PayTypeResponse.class);
                        // Entries are filtered before rows are built, so the row indices and tags
                        // point into the filtered listWay. For example, if the server returns ids
                        // 1, 2 and 5, listWay becomes [2, 5] with tags 0 and 1.
                        if (!response.id.equals("1")) {//去掉余额选项
                            listWay.add(response);
                        }
                    }
                    int size1 = listWay.size();
                    for (int i = 0; i < size1; i++) {
                        PayTypeResponse response = listWay.get(i);
                        // Each row is inflated with no parent and then added to layoutPay with the
                        // shared layoutParams.
                        View viewPay = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                        ImageView ivLogo = viewPay.findViewById(R.id.iv_pay_logo);
                        if (Utils.isEmpty(response.logo)) {
                            ivLogo.setImageResource(R.drawable.wallet_pay);
                        } else {
                            Utils.showImage(VipPayActivity.this, response.logo, R.drawable.no_banner, ivLogo);
                        }
                        ((TextView) viewPay.findViewById(R.id.tv_pay_text)).setText(response.name);
                        ((TextView) viewPay.findViewById(R.id.tv_pay_left)).setText(response.id.equals("1") ? "当前余额：￥" + walletMoney : "");
                        CheckBox checkBox = viewPay.findViewById(R.id.cb_pay_selector);
                        checkBox.setTag(i);
                        // Only the first row starts checked, which matches the default payType set
                        // after this loop.
                        checkBox.setChecked(i == 0);
                        listCheckBox.add(checkBox);
                        // A click anywhere on the row compares each stored box with the checkbox
                        // inside the clicked row. Exactly one box stays checked, and payType
                        // follows that box's tag.
                        viewPay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (CheckBox box : listCheckBox) {
                                    if (box == v.findViewById(R.id.cb_pay_selector)) {
                                        box.setChecked(true);
                                        int tag = (int) box.getTag();
                                        payType = listWay.get(tag).id;
                                    } else {
                                        box.setChecked(false);
                                    }
                                }
                            }
                        });
                        // A CheckBox is clickable and takes its own clicks, so those never reach
                        // the row listener. It needs the same single-selection logic, matched
                        // against the clicked view itself.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (CheckBox box : listCheckBox) {
                                    if (box == v) {
                                        box.setChecked(true);
                                        int tag = (int) box.getTag();
                                        payType = listWay.get(tag).id;
                                    } else {
                                        box.setChecked(false);
                                    }
                                }
                            }
                        });
                        viewPay.setLayoutParams(layoutParams);
                        layoutPay.addView(viewPay);
                    }
                    // If no payment method remains after filtering, payType keeps its earlier
                    // value.
                    if (listWay.size() > 0) {
                        payType = listWay.get(0).id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(VipPayActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(VipPayActivity.this, "网络开小差啦"));
    }

    /**
     * Converts the selected id into the pay_way value sent with the order. "2" becomes "4", and
     * any other id, such as "5", is sent unchanged.
     */
    private String getPayWay() {
        if (payType.equals("2")) {
            return "4";
        }
        return payType;
    }

    private String getPayment() {
        if (payType.equals("5")) {
            return "3";
        }
        return payType;
    }

    private void showConfirmDialog(String message) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", message, "取消", "去充值");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        // Opens the wallet screen with request code 0X001.
                        startActivityForResult(new Intent(VipPayActivity.this, WalletActivity.class), 0X001);
                    }
                }
            });
        }
        confirmDialog.show();
    }

    private void pay() {
        Map<String, String> maps = new HashMap<>();
        // The order is identified by union_id from the intent and the VIP level id, together with
        // the mapped pay_way.
        maps.put("union_id", union_id);
        maps.put("vip_id", data.id);
        maps.put("pay_way", getPayWay());
        AsynHttpRequest.httpPostMAP(this, "https://service.example/api/Order/vipOrder", maps, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse obj, String describe) {
                // The response is dispatched on the current payType. Any type other than "2" or
                // "5" does nothing after the order is placed.
                if (payType.equals("2")) {
                    wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                } else if (payType.equals("5")) {
                    payV2(obj.body);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(VipPayActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(VipPayActivity.this, "网络开小差啦"));
    }

    private void wechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String signType) {
        if (Utils.isEmpty(appId)) {// 无支付参数时直接视为开通成功
            Utils.showToast(VipPayActivity.this, "开通VIP成功");
            setResult(RESULT_OK);
            finish();
        } else {
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            // The package value is fixed to "Sign=WXPay", which the WeChat SDK uses for app
            // payments, while the other fields come from the order response.
            req.packageValue = "Sign=WXPay";
            req.sign = sign;
            // Switches the user to WeChat. The outcome comes back through the Const flags that
            // onResume checks.
            api.sendReq(req);
        }
    }

    /**
     * Message code that the Alipay worker thread uses to post its result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * The Handler is created on the main thread when the activity is constructed, so handleMessage
     * runs on the UI thread and can show dialogs and toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (data.coupons > 0) {
                            showCouponDialog();
                        } else {
                            Utils.showToast(VipPayActivity.this, "支付成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        Utils.showToast(VipPayActivity.this, "支付失败");
                    }
                    break;
                }
            }
        }
    };

    public void payV2(final String orderInfo) {
        if (Utils.isEmpty(orderInfo)) {// 无订单信息时直接视为开通成功
            Utils.showToast(VipPayActivity.this, "开通VIP成功");
            setResult(RESULT_OK);
            finish();
        } else {
            // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its
            // result map is then posted to mHandler tagged with SDK_PAY_FLAG.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(VipPayActivity.this);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    private void showRoleDialog() {
        if (confirmDialogRole == null) {
            // Shown when the role is not 4. The dialog is created once and reused.
            confirmDialogRole = new ConfirmDialog(this, "提示", "当前角色不可购买（普通会员才可购买）\n请前往“我的”切换", "我已知晓", "去切换");
            confirmDialogRole.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        // MainActivity is started with isMe set to true and FLAG_ACTIVITY_NEW_TASK
                        // before App.getInstance().exit() is called.
                        startActivity(new Intent(VipPayActivity.this, MainActivity.class)
                                .putExtra("isMe", true)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        );
                        App.getInstance().exit();
                    }
                }
            });
        }
        confirmDialogRole.show();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first, and then this switch handles the two views
        // registered in initView.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_vip_pay_submit:
                // Only role 4 reaches pay(). Any other role, including the default 0 before user
                // info arrives, gets the role dialog.
                if (role != 4) {
                    showRoleDialog();
                } else {
                    pay();
                }
                break;
            case R.id.tv_vip_pay_rule:
                // Opens the user agreement page in WebActivity, passing the title and url as
                // extras.
                startActivity(new Intent(this, WebActivity.class)
                        .putExtra("title", "用户协议")
                        .putExtra("url", "https://service.example/#/pages/index/user_rule")
                );
                break;
        }
    }
}
