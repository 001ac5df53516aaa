/*
 * Sells a course gift pack: the course comes in as the "course" intent extra, and the screen loads
 * the user's role and wallet balance, then the pay methods, which it shows as a single-choice list
 * of checkbox rows. Submitting is allowed only for role 4; it posts the order and, by the method
 * chosen at submit time, finishes at once for the wallet, hands a PayReq to WeChat, or runs the
 * Alipay PayTask on a worker thread whose result comes back through mHandler. Picking a coupon
 * comes back through onActivityResult, which recomputes the price and either hides the list and
 * forces the wallet or rebuilds the list through clearPayList, getUserInfo and getPayType. The
 * fields payType, couponId, list and listCheckBox are shared by these steps, and the checkbox tags
 * stay valid only while list keeps the same order as the rows.
 */
package com.obdetor.ylplatform.home;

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

public class GetCourseGiftActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * list holds the methods in the same order as the rows on screen, so a checkbox tag indexes
     * it; listWay holds the server's methods after the coupon filter.
     */
    private List<PayTypeResponse> list, listWay;//支付方式
    private List<CheckBox> listCheckBox;
    /**
     * Id of the chosen method; payOrder treats "1" as wallet, "2" as WeChat and "5" as Alipay. It
     * stays null until a pay list or a zero-price coupon sets it.
     */
    private String payType;
    private CourseDetailsResponse course;
    private LinearLayout radioGroup;
    private LinearLayout.LayoutParams layoutParams;
    private Button btnPay;
    private TextView tvPrice, tvCoupon, tvPayTip;
    /**
     * An empty string means no coupon; a non-empty value also limits getPayType to the wallet.
     */
    private String couponId = "";
    /**
     * Role from user info; onClick sends the order only when this is 4, and the default 0 before
     * the reply arrives also opens the role dialog.
     */
    private int role;
    private ConfirmDialog confirmDialog, confirmDialogRole;
    private static final int SDK_PAY_FLAG = 1;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_get_course_gift);
        initView();
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are static and are cleared here so a later resume does not act on them again;
        // the screen closes only when wx_pay_done was also set.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void initView() {
        setTitles("获取礼包");
        list = new ArrayList<>();
        listWay = new ArrayList<>();
        listCheckBox = new ArrayList<>();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        // The course extra is required, because its name and price are read right away and a
        // missing extra would throw here.
        course = (CourseDetailsResponse) getIntent().getSerializableExtra("course");
        ((TextView) findViewById(R.id.tv_get_course_gift_title)).setText(course.name);
        tvPrice = (TextView) findViewById(R.id.tv_get_course_gift_price);
        tvPrice.setText("￥" + course.price);//费用
        radioGroup = (LinearLayout) findViewById(R.id.rg_get_course_gift);
        //优惠券
        findViewById(R.id.layout_get_course_gift_coupon).setOnClickListener(this);
        tvCoupon = (TextView) findViewById(R.id.tv_get_course_gift_coupon);

        tvPayTip = (TextView) findViewById(R.id.tv_get_course_gift_pay);
        //提交
        btnPay = (Button) findViewById(R.id.btn_get_course_gift_submit);
        btnPay.setOnClickListener(this);
        //协议
        findViewById(R.id.tv_get_course_gift_rule).setOnClickListener(this);

        // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it fits the LinearLayout
        // rows; each row is full width.
        layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
    }

    //获取用户信息
    private void getUserInfo() {
        // The reply feeds getPayType, so the balance label and the list are rebuilt each time this
        // runs: at create, after a recharge (request 1) and after a coupon change.
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/userInfoo", new HashMap<String, String>(),
                UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        role = obj.roles;
                        getPayType(obj.walletMoney);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(GetCourseGiftActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(GetCourseGiftActivity.this, "网络开小差啦");
                });
    }

    //获取支付方式
    private void getPayType(final String amount) {
        AsynHttpRequest.httpGet(this, "https://app.example/api/pay/paylist", JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            // With a coupon set, only the wallet ("1") is kept; without one, every
                            // method the server returns is kept in server order.
                            listWay.clear();
                            int length = obj.length();
                            for (int i = 0; i < length; i++) {
                                PayTypeResponse response = new Gson().fromJson(obj.getJSONObject(i).toString(), PayTypeResponse.class);
                                if (!Utils.isEmpty(couponId)) {//使用优惠券时只展示钱包支付
                                    if (response.id.equals("1")) {
                                        listWay.add(response);
                                    }
                                } else {
                                    listWay.add(response);
                                }
                            }

                            // Views, list and checkboxes are cleared together so that row i,
                            // checkbox tag i and list index i always refer to the same method.
                            radioGroup.removeAllViews();
                            list.clear();
                            listCheckBox.clear();
                            int size = listWay.size();
                            for (int i = 0; i < size; i++) {
                                final PayTypeResponse response = listWay.get(i);
                                View view = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                                ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_pay_logo);
                                if (Utils.isEmpty(response.logo)) {
                                    ivLogo.setImageResource(R.drawable.wallet_pay);
                                } else {
                                    Utils.showImage(GetCourseGiftActivity.this, response.logo, R.drawable.no_banner, ivLogo);
                                }
                                ((TextView) view.findViewById(R.id.tv_pay_text)).setText(response.name);
                                ((TextView) view.findViewById(R.id.tv_pay_left)).setText(response.id.equals("1") ? "当前余额：￥" + amount : "");
                                CheckBox box = (CheckBox) view.findViewById(R.id.cb_pay_selector);
                                // The tag is read later by both click handlers, which run only
                                // after the loop has filled list, so list.get(index) is in range.
                                box.setTag(i);
                                // The first row starts checked, which matches payType being set to
                                // list.get(0) after the loop.
                                box.setChecked(i == 0);
                                listCheckBox.add(box);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The rows sit in a plain LinearLayout, so single choice
                                        // is kept by hand: the checkbox inside the clicked row is
                                        // checked and every other one is unchecked.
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
                                // A CheckBox toggles itself before this runs; setting it back to
                                // true means tapping the checked box cannot leave nothing
                                // selected.
                                box.setOnClickListener(new View.OnClickListener() {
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

                                list.add(response);
                            }

                            // With an empty list, payType keeps whatever value it had before.
                            if (list.size() > 0) {
                                payType = list.get(0).id;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(GetCourseGiftActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(GetCourseGiftActivity.this, "网络开小差啦");
                });
    }

    //刷新支付列表
    private void clearPayList() {
        // The rows are cleared at once, and getUserInfo then refetches the balance and the
        // filtered methods for the current couponId.
        listCheckBox.clear();
        list.clear();
        radioGroup.removeAllViews();
        getUserInfo();
    }

    //支付方式 微信支付 - 4
    private String getPayWay() {
        // Only WeChat is remapped for pay_way: for example payType "2" sends pay_way "4" and
        // payment "2", while "5" sends pay_way "5" and payment "3".
        if (payType.equals("2")) {
            return "4";
        } else {
            return payType;
        }
    }

    //支付方式 支付宝支付 - 3
    private String getPayment() {
        if (payType.equals("5")) {
            return "3";
        } else {
            return payType;
        }
    }

    //余额不足提醒
    private void showConfirmDialog(String msg) {
        // The dialog is built once, so later calls show the message from the first failure again.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", msg, "取消", "去充值");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        // Request code 1 makes onActivityResult call getUserInfo, so the balance
                        // and list show the recharge.
                        startActivityForResult(new Intent(GetCourseGiftActivity.this, WalletActivity.class), 1);
                    }
                }
            });
        }
        confirmDialog.show();
    }

    //支付
    private void payOrder() {
        if (Utils.isEmpty(payType)) {
            Utils.showToast(GetCourseGiftActivity.this, "请选择支付方式");
            return;
        }
        // The value is copied so the reply follows the method chosen at submit, even if the user
        // taps another row while the request is pending.
        final String orderPayType = payType;
        Map<String, String> map = new HashMap<>();
        map.put("course_id", course.id);
        map.put("pay_way", getPayWay());
        map.put("payment", getPayment());
        map.put("coupon_id", couponId);

        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Order/recordedAdd", map,
                PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
                    @Override
                    public void onRequestSuccess(PayInfoResponse obj, String describe) {
                        // The method chosen at submit picks the flow. The wallet
                        // ("1") needs no client step, so the screen closes at once.
                        if (orderPayType.equals("1")) {
                            Utils.showToast(GetCourseGiftActivity.this, "支付成功");
                            setResult(RESULT_OK);
                            finish();
                        } else if (orderPayType.equals("2")) {//微信支付
                            wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                        } else if (orderPayType.equals("5")) {//支付宝支付
                            payV2(obj.body);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // The failure text decides the path: a message containing the low-balance
                        // phrase opens the recharge dialog, and any other text is shown as a
                        // toast.
                        if (describe.contains("余额不足")) {
                            showConfirmDialog(describe);
                        } else {
                            Utils.showToast(GetCourseGiftActivity.this, describe);
                        }
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(GetCourseGiftActivity.this, "网络开小差啦");
                });
    }

    //微信支付
    private void wechatPay(String appId, String partnerId, String prePayId, String nonceStr, String timestamp, String sign, String signType) {
        // Every field except packageValue comes from the order reply; signType is passed in but
        // not set on the request. The screen does not finish here, because onResume handles the
        // outcome through the Const flags.
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;//商家向财付通申请的商家id
        request.prepayId = prePayId;//预支付订单
        request.nonceStr = nonceStr;
        request.timeStamp = timestamp;
        request.packageValue = "Sign=WXPay";
        request.sign = sign;
        //将请求发送到微信
        api.sendReq(request);
    }

    //支付宝支付
    public void payV2(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its
        // result map is posted to mHandler to reach the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(GetCourseGiftActivity.this);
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
     * Created while the activity is built on the main thread, so handleMessage runs there and can
     * update views and finish.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(GetCourseGiftActivity.this, "支付成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Utils.showToast(GetCourseGiftActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The guard keeps an empty list from being indexed.
        if (list.size() > 0)
            payType = list.get(checkedId).id;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are ignored, so backing out of the coupon picker keeps the
        // current coupon and price.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0://优惠券
                    if (data != null) {
                        CouponResponse coupon = (CouponResponse) data.getSerializableExtra("coupon");
                        couponId = coupon.id;
                        tvCoupon.setText(coupon.name);
                        // For example, a course price of 99 with a 30 coupon gives 69 and a
                        // wallet-only list; a coupon of 120 gives -21, which is clamped to 0. A
                        // non-numeric coupon price throws in parseDouble.
                        double pay = course.price - Double.parseDouble(coupon.price);
                        if (pay < 0) {
                            pay = 0;
                        }
                        tvPrice.setText("￥" + pay);
                        if (pay == 0) {
                            for (CheckBox box : listCheckBox) {
                                box.setChecked(false);
                            }
                            tvPayTip.setVisibility(View.GONE);
                            radioGroup.setVisibility(View.GONE);
                            // At zero price the list is hidden and the wallet is forced without a
                            // refetch, so payOrder sends pay_way and payment "1".
                            payType = "1";
                            btnPay.setText("用券支付");
                        } else {
                            tvPayTip.setVisibility(View.VISIBLE);
                            radioGroup.setVisibility(View.VISIBLE);
                            btnPay.setText("支付");
                            clearPayList();
                        }
                    } else {
                        // An OK result without data removes the coupon, restores the full price
                        // and rebuilds the unfiltered list.
                        tvPayTip.setVisibility(View.VISIBLE);
                        radioGroup.setVisibility(View.VISIBLE);
                        couponId = "";
                        tvCoupon.setText("");
                        tvPrice.setText("￥" + course.price);
                        btnPay.setText("支付");
                        clearPayList();
                    }
                    break;
                case 1://充值
                    getUserInfo();
                    break;
            }
        }
    }

    private void showRoleDialog() {
        if (confirmDialogRole == null) {
            confirmDialogRole = new ConfirmDialog(this, "提示", "当前角色不可购买（普通会员才可购买）\n请前往“我的”切换", "我已知晓", "去切换");
            confirmDialogRole.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        // The "isMe" extra is set for MainActivity, and App.exit() is called right
                        // after starting it.
                        startActivity(new Intent(GetCourseGiftActivity.this, MainActivity.class)
                                .putExtra("isMe", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        App.getInstance().exit();
                    }
                }
            });
        }
        confirmDialogRole.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_get_course_gift_coupon://优惠券
                // Request code 0 routes the picked coupon to the coupon branch of
                // onActivityResult.
                startActivityForResult(new Intent(GetCourseGiftActivity.this, CouponActivity.class)
                        .putExtra("useNow", true).putExtra("type", 2).putExtra("classic", "2"), 0);
                break;
            case R.id.btn_get_course_gift_submit://支付
                // The role is checked on every submit, before any order request is sent.
                if (role != 4) {
                    showRoleDialog();
                } else {
                    payOrder();
                }
                break;
            case R.id.tv_get_course_gift_rule://协议
                startActivity(new Intent(GetCourseGiftActivity.this, WebActivity.class)
                        .putExtra("title", "用户协议").putExtra("url", "https://app.example/#/pages/index/user_rule"));
                break;
        }
    }
}
