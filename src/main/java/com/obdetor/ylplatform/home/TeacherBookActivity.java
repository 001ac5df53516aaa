/*
 * Books a timed session with a provider and pays for it. The launching Intent supplies the booking
 * id, the per-minute price, a name and class ids. onCreate loads the agreement text and the user
 * info, and only once the user info succeeds does it fetch and draw the payment-method rows. The
 * user picks a number of minutes, or a coupon, or gets a fixed promotional length when isYH is
 * set, and then picks a payment method. The pay button creates an order whose reply leads to the
 * done screen, to WeChat pay or to Alipay. The fields mins, bookMoney, couponId and payType carry
 * these choices between the dialogs, the activity results and createOrder.
 */
package com.obdetor.ylplatform.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.obdetor.ylplatform.response.CouponResponse;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.response.PayInfoResponse;
import com.obdetor.ylplatform.response.PayTypeResponse;
import com.obdetor.ylplatform.response.RuleResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.PayResult;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectAskHourDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TeacherBookActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Plain LinearLayout that holds one inflated row per payment method; rows are removed and
     * re-added by clearPayList.
     */
    private LinearLayout radioGroup;
    private TextView tvMoney;
    private Button btnPay;
    private String bookId;
    /**
     * Price per minute from the Intent (0 when absent). It is multiplied by mins for both the
     * shown total and the order price, and is set to 0 once a coupon is chosen.
     */
    private double bookMoney;
    private List<HomeTypeResponse> typeList;
    /**
     * Empty means no coupon. createOrder only demands a nonzero duration while this is empty.
     */
    private String couponId = "";
    private TextView tvCoupon;
    private IWXAPI api;
    private LinearLayout.LayoutParams layoutParams;
    private String typeStr = "";
    private TextView tvPayTip;
    /**
     * Id of the chosen payment method; empty until the pay list loads. createOrder, getPayWay and
     * getPayment all branch on it.
     */
    private String payType = "";
    /**
     * Parallel to listCheckBox: index i in both comes from the same server entry, and each
     * CheckBox tag holds that index.
     */
    private List<PayTypeResponse> list;
    private List<CheckBox> listCheckBox;
    private TextView tvHour;
    /**
     * Chosen duration in minutes. 0 means none, which blocks createOrder unless a coupon is set.
     */
    private long mins = 0;
    private SelectAskHourDialog selectAskHourDialog;
    private TextView tvPer;
    /**
     * Role code from the user-info reply; onClick only lets role 4 create an order.
     */
    private int role;
    private String classId;
    private ConfirmDialog confirmDialog;
    private ConfirmDialog confirmDialogRole;
    private TextView tvRule;
    private boolean isYH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the App instance; showRoleDialog later calls
        // App.getInstance().exit().
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_teacher_book);
        initView();
        getRule();
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the Const WeChat flags, which are read here rather than in wechatPay. Both
        // flags are reset before use so that the done screen opens at most once per completed
        // payment.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                startActivity(new Intent(TeacherBookActivity.this, BookDoneActivity.class).putExtra("type", "预约"));
            }
        }
    }

    private void initView() {
        setTitles("预约");
        list = new ArrayList<>();
        listCheckBox = new ArrayList<>();
        // The IWXAPI is created and registered once here; wechatPay later sends its PayReq through
        // it.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        bookId = getIntent().getStringExtra("bookId");
        bookMoney = getIntent().getDoubleExtra("bookMoney", 0);
        String name = getIntent().getStringExtra("name");
        classId = getIntent().getStringExtra("classId");
        typeList = new ArrayList<>();
        tvPayTip = findViewById(R.id.tv_teacher_book_pay);
        radioGroup = findViewById(R.id.rg_teacher_book_pay);
        TextView tvName = findViewById(R.id.tv_teacher_book_name);
        tvName.setText(name);
        tvHour = findViewById(R.id.tv_teacher_book_hour);
        tvRule = findViewById(R.id.tv_teacher_book_right);
        tvMoney = findViewById(R.id.tv_teacher_book_money);
        tvMoney.setText("￥0.0");
        tvPer = findViewById(R.id.tv_teacher_book_per);
        tvPer.setText("（￥" + bookMoney + "/分钟）");
        LinearLayout layoutCoupon = findViewById(R.id.layout_teacher_book_coupon);
        layoutCoupon.setOnClickListener(this);
        int couponNum = getIntent().getIntExtra("coupon", 0);
        // The coupon row is shown only when the Intent's "coupon" extra is exactly 1.
        layoutCoupon.setVisibility(couponNum == 1 ? View.VISIBLE : View.GONE);
        tvCoupon = findViewById(R.id.tv_teacher_book_coupon);
        LinearLayout layout = findViewById(R.id.layout_teacher_book_hour);
        layout.setOnClickListener(this);
        isYH = getIntent().getBooleanExtra("isYH", false);
        // Promotional mode: minutes and price come from Const.yhTime and Const.yhPrice. The hour
        // row is disabled and its drawables are cleared, so the duration cannot be changed.
        if (isYH) {
            mins = Long.valueOf(Const.yhTime);
            tvHour.setText(mins + "分钟");
            tvMoney.setText("￥" + Const.yhPrice);
            tvPer.setVisibility(View.GONE);
            layout.setEnabled(false);
            tvHour.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        btnPay = findViewById(R.id.btn_teacher_book_pay);
        btnPay.setOnClickListener(this);
        findViewById(R.id.tv_teacher_book_rule).setOnClickListener(this);
        // A RadioGroup.LayoutParams is a LinearLayout.LayoutParams, so it fits both this field and
        // the LinearLayout rows it is applied to.
        layoutParams = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Chains to getPayType on success, passing walletMoney. The payment rows are therefore built
     * only after the user info loads, and a failure leaves them empty.
     */
    private void getUserInfo() {
        AsynHttpRequest.httpPostMAP(TeacherBookActivity.this, "https://app.example/api/user/userInfoo", new HashMap<>(),
                UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        role = obj.roles;
                        // walletMoney is passed as a string and only shown, beside the entry with
                        // id "1".
                        getPayType(obj.walletMoney);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(TeacherBookActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(TeacherBookActivity.this, "网络开小差啦"));
    }

    private void getPayType(String amount) {
        AsynHttpRequest.httpGet(TeacherBookActivity.this, "https://app.example/api/pay/paylist", JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            int len = obj.length();
                            // One row is built per array element, in order. Because cb's tag is i
                            // and list.add runs in the same pass, list.get(tag) is always the
                            // entry drawn in that row.
                            for (int i = 0; i < len; i++) {
                                PayTypeResponse response = new Gson().fromJson(obj.getJSONObject(i).toString(), PayTypeResponse.class);
                                View view = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                                ImageView ivLogo = view.findViewById(R.id.iv_pay_logo);
                                if (Utils.isEmpty(response.logo)) {
                                    ivLogo.setImageResource(R.drawable.wallet_pay);
                                } else {
                                    Utils.showImage(TeacherBookActivity.this, response.logo, R.drawable.no_banner, ivLogo);
                                }
                                TextView tvText = view.findViewById(R.id.tv_pay_text);
                                tvText.setText(response.name);
                                TextView tvLeft = view.findViewById(R.id.tv_pay_left);
                                // Only the entry with id "1" shows the balance text; every other
                                // row gets an empty label.
                                tvLeft.setText(response.id.equals("1") ? "当前余额：￥" + amount : "");
                                CheckBox cb = view.findViewById(R.id.cb_pay_selector);
                                cb.setTag(i);
                                // The first row starts checked; payType is set to its id after the
                                // loop.
                                cb.setChecked(i == 0);
                                listCheckBox.add(cb);
                                // Clicking anywhere on the row checks the CheckBox found inside
                                // it, unchecks all others and takes payType from the row's tag.
                                // This keeps the list single-choice without a RadioGroup.
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (CheckBox box : listCheckBox) {
                                            if (box == v.findViewById(R.id.cb_pay_selector)) {
                                                box.setChecked(true);
                                                int position = (int) box.getTag();
                                                payType = list.get(position).id;
                                            } else {
                                                box.setChecked(false);
                                            }
                                        }
                                    }
                                });
                                // Same single-choice logic for a tap directly on the CheckBox,
                                // which would otherwise toggle it on its own.
                                cb.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (CheckBox box : listCheckBox) {
                                            if (box == v) {
                                                box.setChecked(true);
                                                int position = (int) box.getTag();
                                                payType = list.get(position).id;

                                            } else {
                                                box.setChecked(false);
                                            }
                                        }
                                    }
                                });
                                view.setLayoutParams(layoutParams);
                                radioGroup.addView(view);
                                list.add(response);
                            }
                            // Defaults payType to the first entry so that a user who never taps a
                            // row can still pay. If the array is empty, payType keeps its previous
                            // value.
                            if (list.size() > 0) {
                                payType = list.get(0).id;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(TeacherBookActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(TeacherBookActivity.this, "网络开小差啦"));
    }

    /**
     * Loads agreement text with id=5 into tvRule. The try/catch keeps a malformed reply from
     * crashing the callback.
     */
    private void getRule() {
        AsynHttpRequest.httpGet(TeacherBookActivity.this, "https://app.example/api/Treaty/detail?id=5", RuleResponse.class,
                new JsonHttpRepSuccessListener<RuleResponse>() {
                    @Override
                    public void onRequestSuccess(RuleResponse obj, String describe) {
                        try {
                            tvRule.setText(obj.content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(TeacherBookActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(TeacherBookActivity.this, "网络开小差啦"));
    }

    /**
     * Value sent as "pay_way": "2" is sent as "4", and any other id is passed through unchanged.
     * For example, "5" stays "5".
     */
    private String getPayWay() {
        if (payType.equals("2")) {
            return "4";
        } else {
            return payType;
        }
    }

    /**
     * Value sent as "payment": "5" is sent as "3", and any other id is passed through. For
     * example, "2" stays "2".
     */
    private String getPayment() {
        if (payType.equals("5")) {
            return "3";
        } else {
            return payType;
        }
    }

    /**
     * The dialog is built on the first call and reused afterwards. Its positive button opens
     * WalletActivity for a result with request code 1.
     */
    private void showConfirmDialog(String str) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", str, "取消", "去充值");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        startActivityForResult(new Intent(TeacherBookActivity.this, WalletActivity.class), 1);
                    }
                }
            });
        }
        confirmDialog.show();
    }

    private void createOrder() {
        // A coupon supplies its own duration, so zero minutes is rejected only when no coupon is
        // chosen.
        if (Utils.isEmpty(couponId) && mins == 0) {
            Utils.showToast(TeacherBookActivity.this, "请选择服务时长");
            return;
        }
        if (Utils.isEmpty(payType)) {
            Utils.showToast(TeacherBookActivity.this, "请选择支付方式");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("course_id", bookId);
        // The price is mins times bookMoney formatted by String.valueOf(double). For example, 30
        // minutes at 2.0 gives "60.0", and a coupon order gives "0.0" because bookMoney was set to
        // 0.
        map.put("price", String.valueOf(mins * bookMoney));
        map.put("pay_way", getPayWay());
        map.put("payment", getPayment());
        map.put("duration", String.valueOf(mins));
        // couponId is an empty string when no coupon is chosen.
        map.put("coupon_id", couponId);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Order/onlineAdd", map,
                PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
                    @Override
                    public void onRequestSuccess(PayInfoResponse obj, String describe) {
                        // Dispatches on the payment id: "1" goes straight to the done screen, "2"
                        // hands the reply's fields to WeChat, and "5" passes the order body to
                        // Alipay. Any other id does nothing after the order is created.
                        if (payType.equals("1")) {
                            startActivity(new Intent(TeacherBookActivity.this, BookDoneActivity.class).putExtra("type", "预约"));
                        } else if (payType.equals("2")) {
                            wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                        } else if (payType.equals("5")) {
                            payV2(obj.body);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // A failure message containing "余额不足" opens the recharge dialog instead of
                        // a plain toast.
                        if (describe.contains("余额不足")) {
                            showConfirmDialog(describe);
                        } else {
                            Utils.showToast(TeacherBookActivity.this, describe);
                        }
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(TeacherBookActivity.this, "网络开小差啦"));
    }

    /**
     * Builds a PayReq from the server's signed fields and sends it through api. The result is not
     * delivered here; onResume reads the Const flags instead.
     */
    private void wechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String signType) {
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        // The fixed packageValue "Sign=WXPay" is the value the WeChat SDK expects for app
        // payments.
        request.packageValue = "Sign=WXPay";
        request.sign = sign;
        api.sendReq(request);
    }

    /**
     * What value tags the Alipay result Message so that mHandler can tell it apart.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2; PayResult reads the status out
                    // of it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(TeacherBookActivity.this, "支付成功");
                        startActivity(new Intent(TeacherBookActivity.this, BookDoneActivity.class).putExtra("type", "预约"));
                    } else {
                        Utils.showToast(TeacherBookActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is then posted to mHandler under SDK_PAY_FLAG.
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(TeacherBookActivity.this);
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

    /**
     * Clears both parallel lists together with the drawn rows, then refetches user info, which
     * redraws the rows. Skipping the clears would duplicate rows and break the tag-to-index
     * mapping.
     */
    private void clearPayList() {
        listCheckBox.clear();
        list.clear();
        radioGroup.removeAllViews();
        getUserInfo();
    }

    /**
     * Built once and reused, so isDQ is computed from classId only on the first open. classId must
     * be non-null, since split is called on it.
     */
    private void showSelectAskHourDialog() {
        if (selectAskHourDialog == null) {
            // 1 when the class list contains "8" or "9", otherwise 0
            int isDQ = 0;
            String[] classArr = classId.split(",");
            for (String s : classArr) {
                if (s.equals("8") || s.equals("9")) {
                    isDQ = 1;
                    break;
                }
            }
            // Passes 0 and isDQ to the dialog; the first argument is always 0 here.
            selectAskHourDialog = new SelectAskHourDialog(this, 0, isDQ);
            selectAskHourDialog.setOnSelectAskHourListener(new SelectAskHourDialog.OnSelectAskHourListener() {
                @Override
                public void onSelectDone(int hour) {
                    // The picked value is stored as minutes, and the total is recomputed from it.
                    // For example, 60 at 1.5 shows "￥90.0".
                    mins = hour;
                    tvMoney.setText("￥" + (mins * bookMoney));
                    tvHour.setText(mins == 0 ? "" : mins + "分钟");
                    tvCoupon.setText("");
                    tvPer.setVisibility(View.VISIBLE);
                    tvPayTip.setVisibility(View.VISIBLE);
                    radioGroup.setVisibility(View.VISIBLE);
                    btnPay.setText("支付");
                    // Rebuilds the payment rows so that a selection hidden by an earlier coupon
                    // pick is shown fresh.
                    clearPayList();
                }
            });
        }
        selectAskHourDialog.show();
    }

    /**
     * Built once and reused. Its positive button opens MainActivity with "isMe" set and a new-task
     * flag, then calls App.getInstance().exit().
     */
    private void showRoleDialog() {
        if (confirmDialogRole == null) {
            confirmDialogRole = new ConfirmDialog(this, "提示", "当前角色不可预约（普通会员才可预约）\n请前往“我的”切换", "我已知晓", "去切换");
            confirmDialogRole.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        startActivity(new Intent(TeacherBookActivity.this, MainActivity.class).putExtra("isMe", true)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        App.getInstance().exit();
                    }
                }
            });
        }
        confirmDialogRole.show();
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first for any shared views; the switch then handles this
        // screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_teacher_book_pay:
                // Any role other than 4 gets the switch-role dialog instead of an order.
                if (role != 4) {
                    showRoleDialog();
                } else {
                    createOrder();
                }
                break;
            case R.id.tv_teacher_book_rule:
                startActivity(new Intent(TeacherBookActivity.this, WebActivity.class).putExtra("title", "用户协议")
                        .putExtra("url", "https://app.example/#/pages/index/user_rule"));
                break;
            case R.id.layout_teacher_book_hour:
                showSelectAskHourDialog();
                break;
            case R.id.layout_teacher_book_coupon:
                // Opens the coupon picker with request code 0. The "classic" extra is "3" in
                // promotional mode and "1" otherwise.
                startActivityForResult(
                        new Intent(TeacherBookActivity.this, CouponActivity.class).putExtra(
                                "useNow", true).putExtra("type", 1).putExtra("classic", isYH ? "3" : "1"), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled. Data present means a coupon was chosen;
        // RESULT_OK with null data restores normal pricing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                tvPayTip.setVisibility(View.GONE);
                radioGroup.setVisibility(View.GONE);
                // Assumes the extra "coupon" is a CouponResponse. Its id, name and call_duration
                // drive the coupon order.
                CouponResponse response = (CouponResponse) data.getSerializableExtra("coupon");
                couponId = response.id;
                tvCoupon.setText(response.name);
                tvHour.setText(response.call_duration + "分钟");
                tvMoney.setText("￥0.0");
                tvPer.setVisibility(View.GONE);
                btnPay.setText("用券支付");
                mins = response.call_duration;
                // Setting bookMoney to 0 makes the order price "0.0" for a coupon booking,
                // whatever mins is.
                bookMoney = 0;
                for (CheckBox box : listCheckBox) {
                    box.setChecked(false);
                }
                // Forces payType "1" so that a successful order goes straight to the done screen.
                // The unchecked rows are hidden.
                payType = "1";
            } else {
                // Restores the promotional duration and price when isYH is set; otherwise it
                // recomputes the total from mins and the current bookMoney.
                if (isYH) {
                    mins = Long.valueOf(Const.yhTime);
                    tvHour.setText(mins + "分钟");
                    tvMoney.setText("￥" + Const.yhPrice);
                    tvPer.setVisibility(View.GONE);
                    tvHour.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    tvMoney.setText("￥" + (mins * bookMoney));
                    tvPer.setVisibility(View.VISIBLE);
                    tvHour.setText(mins == 0 ? "" : mins + "分钟");
                }
                couponId = "";
                tvCoupon.setText("");
                tvPayTip.setVisibility(View.VISIBLE);
                radioGroup.setVisibility(View.VISIBLE);
                btnPay.setText("支付");
                // Reloads the payment rows and user info so that the hidden list reappears with a
                // fresh default selection.
                clearPayList();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // checkedId is used directly as an index into list, and only when list has entries.
        if (list.size() > 0) {
            payType = list.get(checkedId).id;
        }
    }
}
