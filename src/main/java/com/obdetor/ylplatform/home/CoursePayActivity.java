/*
 * Lets a user pay for the course passed in the launching intent, using the wallet balance, WeChat,
 * Alipay or a coupon. On creation it shows the course name and price, fetches the rule text, and
 * fetches the user's role and wallet balance; that reply in turn triggers fetching the
 * payment-method list, which builds one checkable row per method. The chosen method id lives in
 * payType, which the row click handlers and the coupon result both overwrite, and which payOrder
 * copies before posting the order. A paid order returns RESULT_OK to the caller in one of three
 * ways: directly for the wallet, from mHandler for Alipay, or in onResume through shared Const
 * flags for WeChat.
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
import com.obdetor.ylplatform.response.CourseDetailsResponse;
import com.obdetor.ylplatform.response.PayInfoResponse;
import com.obdetor.ylplatform.response.PayTypeResponse;
import com.obdetor.ylplatform.response.RuleResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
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

/**
 * 课程订阅支付
 */
public class CoursePayActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Holds one inflated row per payment method, in server order, and is hidden while a coupon is
     * applied.
     */
    private LinearLayout radioGroup;
    /**
     * Payment methods in row order. Each row's CheckBox tag is its index here, so list and
     * listCheckBox must be filled and cleared together.
     */
    private List<PayTypeResponse> list;
    /**
     * Checkboxes of all rows, in the same order as list. Every click scans them so that exactly
     * one stays checked.
     */
    private List<CheckBox> listCheckBox;

    /**
     * Layout params shared by every row: full width, height wrapping the content.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Read from the intent's "course" extra. Its name and price fill the header, and its id is
     * sent with the order.
     */
    private CourseDetailsResponse course;

    /**
     * Built on the first insufficient-balance failure and reused afterwards, so it keeps the
     * message from that first failure.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Role warning dialog, also built once on first use and then reused.
     */
    private ConfirmDialog confirmDialogRole;

    /**
     * 优惠券id
     */
    private String couponId = "";
    /**
     * 优惠券选择
     */
    private TextView tvCoupon;
    /**
     * 规则内容
     */
    private TextView tvRule;
    /**
     * 支付选择提示
     */
    private TextView tvPayTip;

    /**
     * 用户角色，仅角色4可购买
     */
    private int role;
    /**
     * 1余额(钱包)、2微信、5支付宝
     */
    private String payType;


    /**
     * Its label switches between "用券支付" while a coupon is applied and "支付" after the coupon is
     * cleared.
     */
    private Button btnPay;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_course_pay);
        // Views must be bound before the requests start, because their callbacks write into tvRule
        // and the payment container.
        initView();
        // getUserInfo chains into getPayType, so the payment rows appear only after the role and
        // balance have arrived.
        getUserInfo();
        getRule();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both flags are cleared as they are read, so a later resume cannot repeat the finish. The
        // screen closes with RESULT_OK only when wx_pay and wx_pay_done are both true.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }


    /**
     * 初始化
     */
    private void initView() {

        setTitles("订阅");
        list = new ArrayList<>();
        listCheckBox = new ArrayList<>();
        // wechatPay sends through this handle, so it must be created and registered before any
        // order can succeed.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // 将该app注册到微信
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        // The caller must supply the "course" extra; without it the name lookup below throws a
        // NullPointerException.
        course = (CourseDetailsResponse) getIntent().getSerializableExtra("course");

        TextView title = (TextView) findViewById(R.id.tv_course_pay_title);
        title.setText(course.name);

        TextView price = (TextView) findViewById(R.id.tv_course_pay_price);
        price.setText("￥" + course.price);

        // Tapping the coupon row opens the coupon picker through onClick. The row shows only when
        // the intent's "coupon" extra is 1, and the default of 0 hides it.
        LinearLayout llCoupon = (LinearLayout) findViewById(R.id.layout_course_pay_coupon);
        llCoupon.setOnClickListener(this);
        //是否显示优惠券
        llCoupon.setVisibility(getIntent().getIntExtra("coupon", 0) == 1 ? View.VISIBLE : View.GONE);

        tvCoupon = (TextView) findViewById(R.id.tv_course_pay_coupon);
        tvRule = (TextView) findViewById(R.id.tv_course_pay_right);
        tvPayTip = (TextView) findViewById(R.id.tv_course_pay_tip);

        radioGroup = (LinearLayout) findViewById(R.id.rg_course_pay);
        findViewById(R.id.tv_course_pay_rule).setOnClickListener(this);

        // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it fits this field and can
        // be applied to rows added to the LinearLayout container.
        layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        btnPay = (Button) findViewById(R.id.btn_course_pay_submit);
        btnPay.setOnClickListener(this);

    }


    /**
     * 获取当前用户角色及钱包余额
     */
    private void getUserInfo() {

        HashMap hashMap = new HashMap();


        // The request sends an empty map. On success it stores the role that submit checks, and
        // hands the wallet balance to getPayType. On failure it only shows a toast, so role stays
        // 0 and the payment rows are never built.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", hashMap,
                UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse info, String describe ) {
                        role = info.roles;
                        getPayType(info.walletMoney);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(CoursePayActivity.this,describe);

                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CoursePayActivity.this, "网络开小差啦"));

    }

    /**
     * 获取支付方式列表
     *
     * @param amount 钱包余额
     */
    private void getPayType(final String amount) {


        // Expects a JSON array of payment methods and turns each element into one row, in array
        // order.
        AsynHttpRequest.httpGet(this, "https://platform.example/api/pay/paylist", JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray array, String describe) {
                        try {
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                PayTypeResponse type = new Gson().fromJson(array.getJSONObject(i).toString(), PayTypeResponse.class);

                                View view = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                                ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_pay_logo);
                                // A row without a logo URL gets the wallet icon; otherwise the
                                // image is loaded with no_banner as its placeholder.
                                if (Utils.isEmpty(type.logo)) {
                                    ivLogo.setImageResource(R.drawable.wallet_pay);
                                } else {
                                    Utils.showImage(CoursePayActivity.this,type.logo, R.drawable.no_banner, ivLogo);
                                }
                                TextView tvName = (TextView) view.findViewById(R.id.tv_pay_text);
                                tvName.setText(type.name);

                                TextView tvLeft = (TextView) view.findViewById(R.id.tv_pay_left);
                                // Only the method with id "1" shows the balance from getUserInfo.
                                // For example, amount "12.50" gives "当前余额：￥12.50"; every other row
                                // shows empty text.
                                tvLeft.setText(type.id.equals("1") ? "当前余额：￥" + amount : "");

                                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_pay_selector);
                                // The tag holds i, the index this method gets in list when
                                // list.add(type) runs at the end of this iteration. Both click
                                // handlers read the tag back to look up the method id.
                                checkBox.setTag(i);
                                // Only the first row starts checked, which matches payType being
                                // set to list.get(0).id after the loop.
                                checkBox.setChecked(i == 0);
                                listCheckBox.add(checkBox);

                                // A tap anywhere on the row finds that row's checkbox by id and
                                // compares it by reference with each stored box. Only that box
                                // stays checked, and its method id is copied into payType.
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        for (CheckBox box : listCheckBox) {
                                            if (box == v.findViewById(R.id.cb_pay_selector)) {
                                                box.setChecked(true);
                                                int index = (int) box.getTag();
                                                payType = list.get(index).id;

                                            } else {
                                                box.setChecked(false);
                                            }
                                        }
                                    }
                                });

                                // A CheckBox toggles itself on click, so the loop checks it again
                                // instead of letting a second tap uncheck it, and unchecks all the
                                // others.
                                checkBox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        for (CheckBox box : listCheckBox) {
                                            if (box == v) {
                                                box.setChecked(true);
                                                int index = (int) box.getTag();
                                                payType = list.get(index).id;

                                            } else {
                                                box.setChecked(false);
                                            }
                                        }
                                    }
                                });

                                view.setLayoutParams(layoutParams);
                                radioGroup.addView(view);

                                list.add(type);
                            }

                            // payType defaults to the first method. If the array is empty, payType
                            // keeps whatever value it had before.
                            if (list.size() > 0) {
                                payType = list.get(0).id;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(CoursePayActivity.this,describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CoursePayActivity.this, "网络开小差啦"));
    }


    /**
     * 获取课程规则
     */
    private void getRule() {

        // Fetches the rule text for the fixed id in the query and shows it in tvRule.
        AsynHttpRequest.httpGet(this, "https://platform.example/api/Treaty/detail?id=4", RuleResponse.class,
                new JsonHttpRepSuccessListener<RuleResponse>() {
                    @Override
                    public void onRequestSuccess(RuleResponse rule, String describe) {

                        // Any exception while setting the text is printed and ignored, which
                        // leaves the rule field as it was.
                        try {


                            tvRule.setText(rule.content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(CoursePayActivity.this,describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CoursePayActivity.this, "网络开小差啦"));
    }


    /**
     * 支付方式选择改变
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is used as a position in list, not as a view id. An empty list leaves payType
        // unchanged.
        if (list.size() > 0) {
            payType = list.get(checkedId).id;
        }
    }

    /**
     * 获取支付方式
     *
     * @return
     */
    private String getPayWay() {

        // Maps the chosen method to the order's pay_way field. WeChat "2" becomes "4", and every
        // other id passes through, so "1" stays "1" and "5" stays "5". payType must be set before
        // this call.
        if (payType.equals("2"))
            return "4";
        else {
            return payType;
        }
    }

    /**
     * 获取支付方式
     *
     * @return
     */
    private String getPayment() {
        // Maps the chosen method to the order's payment field, where Alipay "5" becomes "3".
        // Together with getPayWay, WeChat sends pay_way 4 with payment 2, Alipay sends pay_way 5
        // with payment 3, and the wallet sends 1 and 1.
        if (payType.equals("5"))
            return "3";
        else
            return payType;
    }

    /**
     * 展示确认对话框
     */
    private void showConfirmDialog(String msg) {

        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", msg, "取消", "去充值");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        // Request code 1 opens the wallet for a top-up. onActivityResult only
                        // handles code 0, so returning from the wallet changes nothing on this
                        // screen.
                        startActivityForResult(new Intent(CoursePayActivity.this, WalletActivity.class), 1);
                    }
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * 购买订单
     */
    private void payOrder() {

        // Copies the chosen method at submit time and the success callback branches on the copy,
        // so a selection change while the request is in flight does not change how the reply is
        // handled.
        final String orderPayType = payType;
        Map<String, String> params = new HashMap<String, String>();
        params.put("course_id", course.id);
        params.put("pay_way", getPayWay());
        params.put("payment", getPayment());
        // An empty string when no coupon is applied.
        params.put("coupon_id", couponId);
        AsynHttpRequest.httpPostMAP(CoursePayActivity.this,"https://platform.example/api/Order/recordedAdd",params,
                PayInfoResponse.class,
                new JsonHttpRepSuccessListener<PayInfoResponse>() {

                    @Override
                    public void onRequestSuccess(PayInfoResponse info, String describe) {

                        // The branch follows the method chosen at submit, not the reply. Wallet
                        // finishes at once; WeChat and Alipay hand off to their SDKs. Any other id
                        // does nothing after the order is created.
                        if (orderPayType.equals("1")) {//余额支付
                            Utils.showToast(CoursePayActivity.this, "支付成功");
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else if(orderPayType.equals("2")){//微信支付
                            //唤起微信支付
                            wechatPay(info.appId, info.partnerid, info.prepayid, info.noncestr, info.timeStamp, info.sign, info.signType);
                        }else if (orderPayType.equals("5")){//支付宝支付
                            payV2(info.body);
                        }

                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // An insufficient-balance failure is recognized by substring and offers
                        // the top-up dialog; any other failure only shows a toast.
                        if (describe.contains("余额不足"))
                            showConfirmDialog(describe);
                        else
                            Utils.showToast(CoursePayActivity.this,describe);

                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CoursePayActivity.this, "网络开小差啦"));

    }

    /**
     * 调用微信支付
     *
     * @param appId
     * @param partnerId
     * @param prepayId
     * @param nonceStr
     * @param timeStamp
     * @param sign
     * @param signType
     */
    private void wechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String signType) {
        // Builds the WeChat request from the order reply, with packageValue fixed to "Sign=WXPay".
        // Nothing here waits for the outcome; the screen reacts later in onResume through the
        // Const flags.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * 调用支付宝支付
     *
     * @param orderInfo
     */
    public void payV2(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on the thread started below
        // and posts its result map to mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(CoursePayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调起支付，结果通过 mHandler 回到主线程
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Message code shared by the pay thread and mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created on the main thread with its default looper, so handleMessage runs on the UI thread,
     * where the toast and finish calls belong.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(CoursePayActivity.this, "支付成功");
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        // Any status other than the success code leaves the screen open, so the
                        // user can choose again.
                        Utils.showToast(CoursePayActivity.this, "支付失败");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };


    /**
     * 展示角色切换对话框
     */
    private void showRoleDialog() {

        if (confirmDialogRole == null) {
            confirmDialogRole = new ConfirmDialog(this, "提示", "当前角色不可购买（普通会员才可购买）\n请前往“我的”切换", "我已知晓", "去切换");
            confirmDialogRole.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // Choosing "去切换" starts MainActivity with isMe set to true in a new task
                    // before exit() is called on the App instance.
                    if (!isCancel) {
                        startActivity(new Intent(CoursePayActivity.this, MainActivity.class).putExtra("isMe", true).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK));
                        App.getInstance().exit();
                    }
                }
            });
        }
        confirmDialogRole.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //使用优惠券
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                tvPayTip.setVisibility(View.GONE);
                radioGroup.setVisibility(View.GONE);
                CouponResponse temp = (CouponResponse) data.getSerializableExtra("coupon");
                couponId = temp.id;
                tvCoupon.setText(temp.name);
                btnPay.setText("用券支付");
                for (CheckBox checkBox : listCheckBox) {
                    checkBox.setChecked(false);
                }
                payType = "1";
            } else {

                couponId = "";
                tvCoupon.setText("");
                tvPayTip.setVisibility(View.VISIBLE);
                radioGroup.setVisibility(View.VISIBLE);
                btnPay.setText("支付");
                clearPayList();
            }
        }
    }

    /**
     * Empties both lists and the container together so tags restart at 0. It then calls
     * getUserInfo again, which refetches the role and balance and rebuilds the rows.
     */
    private void clearPayList() {
        listCheckBox.clear();
        list.clear();
        radioGroup.removeAllViews();
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_course_pay_coupon:
                // Request code 0 ties the picker's result to the coupon branch of
                // onActivityResult.
                startActivityForResult(new Intent(this, CouponActivity.class)
                        .putExtra("useNow", true).putExtra("type", 1).putExtra("classic","5"), 0);
                break;

            case R.id.btn_course_pay_submit:

                // role is 0 until getUserInfo succeeds, so tapping submit before then shows the
                // role dialog.
                if (role != 4) {
                    showRoleDialog();
                } else {
                    payOrder();
                }
                break;

            case R.id.tv_course_pay_rule:
                startActivity(new Intent(this, WebActivity.class)
                        .putExtra("title", "用户协议").putExtra("url", "https://platform.example/#/pages/index/user_rule"));
                break;
        }
    }
}
