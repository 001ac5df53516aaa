/*
 * Books a paid chat session with the person whose id arrives in the hnId extra. onCreate wires the
 * views and fires separate requests for user info, the person's display name and the rule text;
 * the user-info success then loads the payment-method list. Picking a chat type sets the
 * per-minute price and picking a duration sets the minutes, and either pick redraws the total in
 * tvMoney. The pay button posts the order with the selected payType, then finishes, hands signed
 * fields to the WeChat SDK, or runs an Alipay task on a worker thread whose result returns through
 * mHandler.
 */
package com.obdetor.ylplatform.love;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.me.WalletActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.response.PayInfoResponse;
import com.obdetor.ylplatform.response.PayTypeResponse;
import com.obdetor.ylplatform.response.PeoplePriceResponse;
import com.obdetor.ylplatform.response.RuleResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.PayResult;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectAskHourDialog;
import com.obdetor.ylplatform.view.SelectAskTypesDialog;
import com.obdetor.ylplatform.view.SelectStrTypesDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe: 恋爱导师预约
 */
public class LoveBookActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Container that receives one inflated row per payment method in getPayType.
     */
    private LinearLayout radioGroup;
    /**
     * Payment methods in server order; index i here matches the tag of the i-th check box, which
     * the click handlers use to read the id.
     */
    private List<PayTypeResponse> list;
    /**
     * Check boxes of the payment rows, in the same order as list; the click handlers walk it to
     * keep exactly one checked.
     */
    private List<CheckBox> listCheckBox;

    private TextView tvHour, tvWay, tvRule, tvName, tvMoney;
    private SelectAskTypesDialog selectAskTypesDialog;
    private SelectAskHourDialog selectAskHourDialog;
    private List<HomeTypeResponse> typeList;

    private ConfirmDialog confirmDialog;
    /**
     * Per-minute price of the chosen chat type; it stays 0 until a type is picked, so any total
     * shown before that is 0.0.
     */
    private double bookMoney = 0;
    /**
     * Fixed per-minute prices; showSelectTypeDialog copies one of them into bookMoney, videoPrice
     * for id 1 and voicePrice for any other id.
     */
    private double voicePrice = 3;
    private double videoPrice = 5;
    private SelectStrTypesDialog selectTypesDialog;
    private String typeStr = "";
    /**
     * typeId is the chat type id from the type dialog and is null until one is chosen; payType is
     * the id of the checked payment method and is empty until the list loads.
     */
    private String typeId, payType = "";
    /**
     * Duration from the duration dialog; 0 means none was chosen and makes createOrder stop early.
     */
    private long hours = 0;
    private String hnId;
    private LinearLayout.LayoutParams layoutParams;

    private static final int SDK_PAY_FLAG = 1;

    private IWXAPI api;

    /**
     * Created while the activity is constructed on the main thread, so results that payV2's worker
     * thread posts here are handled on the UI thread, where toasts and finish can run.
     */
    private final Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // Only status 9000 leads to the success toast and closes the screen; any other
                    // status, including a null one, shows the failure toast and leaves the screen
                    // open.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(LoveBookActivity.this, "支付成功");
                        finish();
                    } else {
                        Utils.showToast(LoveBookActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_love_book);

        initView();
        getUserInfo();
        getPeoplePrice();
        getRule();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are shared through Const and are cleared once read, so a later resume does
        // not repeat this; the screen closes only when both were set.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                Utils.showToast(LoveBookActivity.this, "操作成功");
                finish();
            }
        }
    }

    private void initView() {
        setTitles("预约");

        list = new ArrayList<>();
        listCheckBox = new ArrayList<>();

        // The same id string creates the API object and registers it; wechatPay sends its requests
        // through this api.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        // hnId is sent as user_id when loading the name and as love_gift_id in the order, and is
        // the fallback text for the name label.
        hnId = getIntent().getStringExtra("hnId");
        String name = getIntent().getStringExtra("name");

        typeList = new ArrayList<>();

        radioGroup = findViewById(R.id.rg_teacher_book_pay);
        tvName = findViewById(R.id.tv_teacher_book_name);
        tvWay = findViewById(R.id.tv_teacher_book_way);
        tvHour = findViewById(R.id.tv_teacher_book_hour);
        tvRule = findViewById(R.id.tv_teacher_book_right);
        tvMoney = findViewById(R.id.tv_teacher_book_money);
        // Initial label while bookMoney is still 0, so it reads ￥0.0（￥0.0/分钟）.
        tvMoney.setText("￥0.0（￥" + bookMoney + "/分钟）");

        findViewById(R.id.layout_teacher_book_hour).setOnClickListener(this);
        findViewById(R.id.layout_teacher_book_way).setOnClickListener(this);
        findViewById(R.id.btn_teacher_book_pay).setOnClickListener(this);
        findViewById(R.id.tv_teacher_book_rule).setOnClickListener(this);

        // Shared by every payment row added in getPayType: full width, height of its content.
        layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);

    }

    //获取用户信息
    private void getUserInfo() {
        AsynHttpRequest.httpPostMAP(LoveBookActivity.this, "https://app.example/api/user/userInfoo", new HashMap<String, String>(),
                UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse response, String describe) {
                        // Payment methods load only after user info succeeds, because the balance
                        // shown on the row with id 1 comes from this response; a failure here
                        // leaves the payment list empty.
                        getPayType(response.walletMoney);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(LoveBookActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveBookActivity.this, "网络开小差啦"));
    }

    //获取价格
    private void getPeoplePrice() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", hnId);
        AsynHttpRequest.httpPostMAP(LoveBookActivity.this, "https://app.example/api/love/loveMatchmakerSetInfo", map,
                PeoplePriceResponse.class, new JsonHttpRepSuccessListener<PeoplePriceResponse>() {
                    @Override
                    public void onRequestSuccess(PeoplePriceResponse response, String describe) {
                        // Only real_name is used from this response, and the prices keep their
                        // field defaults; an empty name falls back to the raw hnId.
                        tvName.setText(!Utils.isEmpty(response.real_name) ? response.real_name : hnId);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(LoveBookActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveBookActivity.this, "网络开小差啦"));
    }

    //获取支付方式列表
    private void getPayType(String money) {
        AsynHttpRequest.httpGet(this, "https://app.example/api/pay/paylist", JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String describe) {
                        try {
                            // Builds one row per array entry, in order, so the row index, the
                            // check box tag and the positions in listCheckBox and list all line
                            // up.
                            int size = response.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject object = response.getJSONObject(i);
                                PayTypeResponse data = new Gson().fromJson(object.toString(), PayTypeResponse.class);

                                View payView = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                                ImageView iv_pay_logo = payView.findViewById(R.id.iv_pay_logo);
                                if (Utils.isEmpty(data.logo)) {
                                    iv_pay_logo.setImageResource(R.drawable.wallet_pay);
                                } else {
                                    Utils.showImage(LoveBookActivity.this, data.logo, R.drawable.no_banner, iv_pay_logo);
                                }
                                TextView tv_pay_text = payView.findViewById(R.id.tv_pay_text);
                                tv_pay_text.setText(data.name);
                                TextView tv_pay_left = payView.findViewById(R.id.tv_pay_left);
                                // Only the method with id 1 shows the balance passed in from
                                // getUserInfo; other rows get an empty label.
                                tv_pay_left.setText(data.id.equals("1") ? ("当前余额：￥" + money) : "");
                                CheckBox cb_pay_selector = payView.findViewById(R.id.cb_pay_selector);
                                cb_pay_selector.setTag(i);
                                // The first row starts checked, matching the default payType set
                                // after the loop.
                                cb_pay_selector.setChecked(i == 0);
                                listCheckBox.add(cb_pay_selector);

                                // Tapping anywhere on the row checks its own box, unchecks the
                                // rest and copies that method's id into payType through the tag
                                // index.
                                payView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (CheckBox checkBox : listCheckBox) {
                                            // Compares by identity: v is the row, so the row's own
                                            // check box is looked up and compared with each entry.
                                            if (checkBox == v.findViewById(R.id.cb_pay_selector)) {
                                                checkBox.setChecked(true);
                                                int i = (int) checkBox.getTag();
                                                payType = list.get(i).id;
                                            } else {
                                                checkBox.setChecked(false);
                                            }
                                        }
                                    }
                                });

                                // Tapping the box itself does the same; the loop re-checks it even
                                // when the tap had just unchecked it, so the selection can't be
                                // cleared.
                                cb_pay_selector.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (CheckBox checkBox : listCheckBox) {
                                            if (checkBox == v) {
                                                checkBox.setChecked(true);
                                                int i = (int) checkBox.getTag();
                                                payType = list.get(i).id;
                                            } else {
                                                checkBox.setChecked(false);
                                            }
                                        }
                                    }
                                });

                                payView.setLayoutParams(layoutParams);
                                radioGroup.addView(payView);
                                // Added after the view and its check box, so list and listCheckBox
                                // stay the same length for every row already built, even if a
                                // JSONException stops the loop at a later entry.
                                list.add(data);
                            }

                            // Default selection; with an empty list payType stays empty and no
                            // branch in createOrder's success handler matches.
                            if (!list.isEmpty()) {
                                payType = list.get(0).id;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(LoveBookActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveBookActivity.this, "网络开小差啦"));
    }

    //获取规则
    private void getRule() {
        // Loads the rule text into tvRule; any exception while setting it is only printed.
        AsynHttpRequest.httpGet(this, "https://app.example/api/Treaty/detail?id=5", RuleResponse.class,
                new JsonHttpRepSuccessListener<RuleResponse>() {
                    @SuppressLint("SetTextI18n")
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
                        Utils.showToast(LoveBookActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveBookActivity.this, "网络开小差啦"));
    }

    /**
     * Value sent as pay_way: payType 2 becomes 4, and any other id is sent unchanged.
     */
    private String getPayWay() {
        return payType.equals("2") ? "4" : payType;
    }

    /**
     * Value sent as payment: payType 5 becomes 3, others are unchanged; so payType 2 sends pay_way
     * 4 with payment 2, and payType 5 sends pay_way 5 with payment 3.
     */
    private String getPayment() {
        return payType.equals("5") ? "3" : payType;
    }

    private void showConfirmDialog(String content) {
        // Built once and reused, so its message stays the content of the first call; the confirm
        // button (isCancel false) opens WalletActivity with request code 1.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", content, "取消", "去充值");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        Intent intent = new Intent(LoveBookActivity.this, WalletActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }
            });
        }
        confirmDialog.show();
    }

    //创建订单
    private void createOrder() {
        // Chat type and duration are checked before any request; the payment method is not, since
        // it defaults to the first loaded entry.
        if (Utils.isEmpty(typeId)) {
            Utils.showToast(LoveBookActivity.this, "请选择聊天方式");
            return;
        }
        if (hours == 0) {
            Utils.showToast(LoveBookActivity.this, "请选择服务时长");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("love_gift_id", hnId);
        map.put("cate", typeId);
        // The total is minutes times the per-minute price, sent as a double string: 30 minutes of
        // voice at 3 gives 90.0, and 30 of video at 5 gives 150.0.
        map.put("total_price", String.valueOf(hours * bookMoney));
        map.put("pay_way", getPayWay());
        map.put("payment", getPayment());
        map.put("duration", String.valueOf(hours));
        AsynHttpRequest.httpPostMAP(LoveBookActivity.this, "https://app.example/api/love/getOrderPayMatchmaker", map,
                PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
                    @Override
                    public void onRequestSuccess(PayInfoResponse response, String describe) {
                        // Branches on payType when the response arrives: 1 finishes with no
                        // further step, 2 passes the signed fields to WeChat, 5 passes body to
                        // Alipay, and any other id does nothing.
                        if (payType.equals("1")) {
                            Utils.showToast(LoveBookActivity.this, "操作成功");
                            finish();
                        } else if (payType.equals("2")) {
                            wechatPay(response.appId, response.partnerid, response.prepayid,
                                    response.noncestr, response.timeStamp, response.sign, response.signType);
                        } else if (payType.equals("5")) {
                            payV2(response.body);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // A failure message containing 余额不足 opens the recharge prompt instead of a
                        // toast.
                        if (describe.contains("余额不足")) {
                            showConfirmDialog(describe);
                        } else {
                            Utils.showToast(LoveBookActivity.this, describe);
                        }
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveBookActivity.this, "网络开小差啦"));
    }

    /**
     * Copies the fields from the order response into a PayReq and sends it; nothing here handles
     * the outcome, and this screen only reacts to it through the Const flags read in onResume.
     */
    private void wechatPay(String appId, String partnerid, String prepayid, String noncestr, String timeStamp, String sign, String signType) {
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.nonceStr = noncestr;
        request.timeStamp = timeStamp;
        // Constant package value; the other request fields all come from the order response.
        request.packageValue = "Sign=WXPay";
        request.sign = sign;
        api.sendReq(request);
    }

    public void payV2(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and sends
        // its result map back through mHandler tagged with SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(LoveBookActivity.this);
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

    //选择聊天方式
    @SuppressLint("SetTextI18n")
    private void showSelectTypeDialog() {
        // Options are built once, video with id 1 and voice with id 2; the index the dialog
        // returns selects from this local list, and the dialog starts at index 0.
        if (selectTypesDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse bean = new StrTypesResponse();
            bean.name = "视频聊天";
            bean.id = "1";
            bean.rate = 1.00;
            list.add(bean);
            bean = new StrTypesResponse();
            bean.name = "语音聊天";
            bean.id = "2";
            bean.rate = 0.70;
            list.add(bean);
            selectTypesDialog = new SelectStrTypesDialog(this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int type) {
                    StrTypesResponse data = list.get(type);
                    typeId = data.id;
                    tvWay.setText(data.name);
                    // Any id other than 1 takes voicePrice, and the total is redrawn with the
                    // current duration, e.g. 20 minutes of video shows ￥100.0（￥5.0/分钟）.
                    bookMoney = data.id.equals("1") ? videoPrice : voicePrice;
                    tvMoney.setText("￥" + (hours * bookMoney) + "（￥" + bookMoney + "/分钟）");
                }
            });
        }
        selectTypesDialog.show();
    }

    //选择时长
    @SuppressLint("SetTextI18n")
    private void showSelectAskHourDialog() {
        if (selectAskHourDialog == null) {
            // Created once; each pick sets hours and redraws the total with the current bookMoney,
            // so picking a duration before a type shows a total of 0.0.
            selectAskHourDialog = new SelectAskHourDialog(this, 0, 2);
            selectAskHourDialog.setOnSelectAskHourListener(new SelectAskHourDialog.OnSelectAskHourListener() {
                @Override
                public void onSelectDone(int hour) {
                    hours = hour;
                    tvMoney.setText("￥"+(hours*bookMoney)+"（￥"+bookMoney+"/分钟）");
                    tvHour.setText(hour+"分钟");
                }
            });
        }
        selectAskHourDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first, then the four registered ids are routed; other ids fall
        // through.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_teacher_book_pay:
                createOrder();
                break;
            case R.id.layout_teacher_book_hour:
                showSelectAskHourDialog();
                break;
            case R.id.layout_teacher_book_way:
                showSelectTypeDialog();
                break;
            case R.id.tv_teacher_book_rule:
                Intent intent5 = new Intent(LoveBookActivity.this, WebActivity.class)
                        .putExtra("title", "用户协议").putExtra("url", "https://app.example/#/pages/index/user_rule");
                startActivity(intent5);

                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Uses checkedId directly as an index into list and copies that entry's id into payType;
        // skipped while list is empty.
        if (list.size() > 0)
            payType = list.get(checkedId).id;
    }
}
