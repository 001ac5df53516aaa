/*
 * Shows the user's 1V1 membership status, lists the plans and payment methods on offer, and places
 * a membership order that is paid through the WeChat or Alipay SDK. On creation, the user-info
 * request and the payment-method request run side by side. A successful user-info reply stores
 * union_id and chains into the membership-status request, and every outcome of that request chains
 * into the plan-list request. Checking a plan button sets vipId and the privilege and price text,
 * and tapping a payment row sets payType. Submitting posts the order and hands the reply to the
 * matching SDK, and a reported success reruns the user-info chain to refresh the status.
 */
package com.obdetor.ylplatform.love;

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
import com.obdetor.ylplatform.response.Vip1V1LevelResponse;
import com.obdetor.ylplatform.response.Vip1V1Response;
import com.obdetor.ylplatform.tools.PayResult;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 1V1
 */
public class Vip1V1Activity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Holds one button per plan, and each button's id is its index in vipList, so the checkedId
     * passed to onCheckedChanged can index the list directly.
     */
    private RadioGroup radioGroup;
    /**
     * Rebuilt on every plan load so that each button gets an equal share of the screen width.
     */
    private RadioGroup.LayoutParams layoutParams;
    /**
     * Receives one inflated row per payment method, each laid out with the full-width params
     * below.
     */
    private LinearLayout layoutPayWay;
    private LinearLayout.LayoutParams layoutParamsPayWay;
    private CircularImage ivHead;
    private TextView tvName, tvLevel, tvTime, tvVipRule;
    private ImageView ivVip, ivLevel;
    /**
     * Kept parallel to the plan buttons; it is cleared and refilled on every plan load.
     */
    private List<Vip1V1Response> vipList;
    /**
     * Last membership-status reply; it stays null until that request succeeds, and getVipList
     * checks for null before choosing the level icon.
     */
    private Vip1V1LevelResponse obj;
    /**
     * Id of the plan whose button is checked, sent as vip_id; it stays empty until a plan button
     * becomes checked.
     */
    private String vipId = "";
    /**
     * Id of the chosen payment method as the pay list gives it; it stays empty until the list
     * loads, and getPayWay and the order callback both branch on it.
     */
    private String payType = "";
    /**
     * Sent with the membership, plan and order requests; it is filled only by a successful
     * user-info reply.
     */
    private String union_id = "";
    /**
     * listWay and listCheckBox are index-aligned, and each checkbox's tag is its index into both.
     */
    private List<PayTypeResponse> listWay;
    private List<CheckBox> listCheckBox;
    /**
     * The user's current plan id as a string, compared with each plan id to find the level name to
     * show.
     */
    private String vipIdOwn = "";
    private CheckBox cbRule;
    private Button btnSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_vip_1v1);
        initView();
        getUserInfo();
        getPayType();

    }


    /**
     * Reads shared flags in Const: when wx_pay is set it is cleared, and only if wx_pay_done is
     * also set does the page report success and reload the whole status chain.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                Utils.showToast(Vip1V1Activity.this, "支付成功");
                getUserInfo();
            }
        }
    }

    /**
     * Creates the WeChat API that wechatPay later uses, so this must run before any order can be
     * paid.
     */
    private void initView() {
        setTitles("");
        vipList = new ArrayList<>();
        listWay = new ArrayList<>();
        listCheckBox = new ArrayList<>();
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        layoutPayWay = (LinearLayout) findViewById(R.id.rg_vip_1v1_pay);
        layoutParamsPayWay = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        ivHead = (CircularImage) findViewById(R.id.iv_vip_1v1_head);
        tvName = (TextView) findViewById(R.id.tv_vip_1v1_name);
        ivVip = (ImageView) findViewById(R.id.iv_vip_1v1_icon);
        tvLevel = (TextView) findViewById(R.id.tv_vip_1v1_level_title);
        tvTime = (TextView) findViewById(R.id.tv_vip_1v1_level_time);
        ivLevel = (ImageView) findViewById(R.id.iv_vip_1v1_level);
        radioGroup = (RadioGroup) findViewById(R.id.rg_vip_1v1);
        radioGroup.setOnCheckedChangeListener(this);

        tvVipRule = (TextView) findViewById(R.id.tv_vip_1v1_level_rule);
        btnSubmit = (Button) findViewById(R.id.btn_vip_1v1_submit);
        // The submit button and the agreement link are both handled in onClick below.
        btnSubmit.setOnClickListener(this);

        findViewById(R.id.tv_vip_1v1_rule).setOnClickListener(this);
        cbRule = (CheckBox) findViewById(R.id.cb_vip_1v1_rule);
    }

    /**
     * First step of the status chain; it sends an empty parameter map, and a failure here stops
     * the chain, so the plan list never loads.
     */
    private void getUserInfo() {
        Map<String, Object> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", map, UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        Utils.showImage(Vip1V1Activity.this, obj.avatar, R.drawable.default_head, ivHead);
                        tvName.setText(getNameShow(obj.username, obj.nickname, obj.mobile));
                        // union_id must be stored before getUserVip runs, because that request and
                        // the later ones send it.
                        union_id = obj.union_id;
                        getUserVip();

                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(Vip1V1Activity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(Vip1V1Activity.this, "网络开小差啦"));
    }


    /**
     * Picks the first non-empty value in the order nickname, username, mobile; if all three are
     * empty it returns mobile as given.
     */
    private String getNameShow(String username, String nickname, String mobile) {
        if (!Utils.isEmpty(nickname)) {
            return nickname;
        } else if (!Utils.isEmpty(username)) {
            return username;
        } else {
            return mobile;
        }
    }

    /**
     * Keeps only the first 10 characters, so a 19-character timestamp is cut down to its date
     * part; shorter or empty input gives an empty string.
     */
    private String getTime(String time) {
        if (!Utils.isEmpty(time) && time.length() >= 10) {
            return time.substring(0, 10);
        } else {
            return "";
        }
    }

    /**
     * Whole days elapsed since the given time, with the fraction dropped: 129,600,000 ms ago gives
     * 1.5 days, which becomes 1.
     */
    private int getGQDay(String time) {
        long GQ = System.currentTimeMillis() - Utils.getTimeStamp(time);
        return (int) (GQ / 24 / 60 / 60 / 1000);
    }

    /**
     * Fetches membership status for type 1; the success, failure and network-error paths all end
     * by calling getVipList, so plans load whatever the status result.
     */
    private void getUserVip() {
        Map<String, Object> map = new HashMap<>();
        map.put("union_id", union_id);
        map.put("type", "1");
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Vip/userVip", map, Vip1V1LevelResponse.class,
                new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
                    @Override
                    public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
                        // Stored so that getVipList can pick the level icon from it after the plan
                        // list arrives.
                        Vip1V1Activity.this.obj = obj;
                        vipIdOwn = String.valueOf(obj.vip_id);
                        // Membership counts as active while the current time is before limit_time;
                        // otherwise the expiry icon is shown along with the number of days since
                        // lapse.
                        if (System.currentTimeMillis() < Utils.getTimeStamp(obj.limit_time)) {
                            tvTime.setText(getTime(obj.limit_time) + "到期");
                            ivVip.setImageResource(R.drawable.vip_1v1_true);
                        } else {
                            tvTime.setText("已失去会员" + getGQDay(obj.limit_time) + "天");
                            ivLevel.setImageResource(R.drawable.vip_gq);
                            ivVip.setImageResource(R.drawable.vip_1v1_false);
                        }
                        getVipList();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // A server-side failure leaves the level title unchanged and obj unset, so
                        // no level icon is chosen later.
                        Utils.showToast(Vip1V1Activity.this, describe);
                        getVipList();
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    tvLevel.setText("您当前未开通");
                    tvTime.setText("");
                    ivLevel.setImageResource(R.drawable.vip_gq);
                    getVipList();
                });
    }

    /**
     * Builds the plan buttons from the reply; any exception while parsing or building is caught
     * and printed, leaving whatever buttons were already added.
     */
    private void getVipList() {
        Map<String, Object> map = new HashMap<>();
        map.put("union_id", union_id);
        map.put("type", "1");
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Vip/vipList", map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            // Clearing both the list and the group keeps buttons from piling up
                            // when the chain reruns after a payment.
                            vipList.clear();
                            radioGroup.removeAllViews();
                            int size = obj.length();
                            RadioButton radioButton;
                            // Splits the screen width evenly, so a 1080-pixel screen with 3 plans
                            // gives buttons 360 pixels wide.
                            int width = Utils.getScreenWidth(Vip1V1Activity.this) / size;
                            layoutParams = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.WRAP_CONTENT);
                            for (int i = 0; i < size; i++) {
                                final Vip1V1Response tuijian = new Gson().fromJson(obj.getJSONObject(i)
                                        .toString(), Vip1V1Response.class);
                                // Shows the name of the plan whose id matches the user's current
                                // plan; if vipIdOwn is empty, nothing matches.
                                if (vipIdOwn.equals(tuijian.id)) {
                                    tvLevel.setText(tuijian.vip);
                                }
                                // This depends only on obj, so every pass sets the same icon;
                                // expiry is tested first, so a lapsed membership shows the expiry
                                // icon whatever its level, and a null obj changes nothing.
                                if (Vip1V1Activity.this.obj != null && System.currentTimeMillis() >= Utils.getTimeStamp(Vip1V1Activity.this.obj.limit_time)) {
                                    ivLevel.setImageResource(R.drawable.vip_gq);
                                } else if (Vip1V1Activity.this.obj != null && Vip1V1Activity.this.obj.vip_level == 3) {
                                    ivLevel.setImageResource(R.drawable.vip_wyls);
                                } else if (Vip1V1Activity.this.obj != null && Vip1V1Activity.this.obj.vip_level == 2) {
                                    ivLevel.setImageResource(R.drawable.vip_zs);
                                } else if (Vip1V1Activity.this.obj != null && Vip1V1Activity.this.obj.vip_level == 1) {
                                    ivLevel.setImageResource(R.drawable.vip_hs);
                                }

                                vipList.add(tuijian);
                                radioButton = (RadioButton) Vip1V1Activity.this.getLayoutInflater().inflate(R.layout.view_rb_vip, null);
                                // The first button gets the left-edge style and the last the
                                // right-edge style; with a single plan only the first branch runs.
                                if (i == 0) {
                                    radioButton.setBackgroundResource(R.drawable.vip_left_selector);
                                    radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_wyls_icon, 0, 0, 0);
                                } else if (i == size - 1) {
                                    radioButton.setBackgroundResource(R.drawable.vip_right_selector);
                                    radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_hs_icon, 0, 0, 0);
                                } else {
                                    radioButton.setBackgroundResource(R.drawable.vip_center_selector);
                                    radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_zs_icon, 0, 0, 0);
                                }
                                // The index is used as the view id, which is what lets
                                // checkShowData look the plan up by checkedId.
                                radioButton.setId(i);
                                // Adding a button that is already checked makes the RadioGroup
                                // report it through onCheckedChanged, so plan 0 fills the rule
                                // text, the submit label and vipId without a tap.
                                radioButton.setChecked(i == 0);
                                radioButton.setText(tuijian.vip);
                                radioButton.setLayoutParams(layoutParams);
                                radioGroup.addView(radioButton);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(Vip1V1Activity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(Vip1V1Activity.this, "网络开小差啦"));
    }

    /**
     * Runs independently of the status chain, since it sends no user parameters; it builds one
     * selectable row per payment method.
     */
    private void getPayType() {
        AsynHttpRequest.httpGet(this, "https://platform.example/api/pay/paylist", JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int len = obj.length();
                    for (int i = 0; i < len; i++) {
                        PayTypeResponse typeResponse = new Gson().fromJson(obj.getJSONObject(i).toString(), PayTypeResponse.class);
                        // 不展示 id 为 1 的支付方式
                        if (!typeResponse.id.equals("1")) {
                            listWay.add(typeResponse);
                        }
                    }
                    // The rows are built from the filtered list, so checkbox tags index listWay
                    // and not the raw reply.
                    len = listWay.size();
                    for (int i = 0; i < len; i++) {
                        PayTypeResponse type = listWay.get(i);
                        View view = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                        ImageView ivLogo = view.findViewById(R.id.iv_pay_logo);
                        if (Utils.isEmpty(type.logo)) {
                            ivLogo.setImageResource(R.drawable.wallet_pay);
                        } else {
                            Utils.showImage(Vip1V1Activity.this, type.logo, R.drawable.no_banner, ivLogo);
                        }
                        TextView tvText = view.findViewById(R.id.tv_pay_text);
                        tvText.setText(type.name);
                        TextView tvLeft = view.findViewById(R.id.tv_pay_left);
                        tvLeft.setText(type.id.equals("1") ? "当前余额：￥0.0" : "");
                        CheckBox checkBox = view.findViewById(R.id.cb_pay_selector);
                        // The tag is the row's index in listWay, read back on click to set
                        // payType.
                        checkBox.setTag(i);
                        checkBox.setChecked(i == 0);
                        listCheckBox.add(checkBox);
                        // Tapping anywhere on a row makes that row's checkbox the only checked one
                        // and copies its method id into payType.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (CheckBox temp : listCheckBox) {
                                    if (temp == v.findViewById(R.id.cb_pay_selector)) {
                                        temp.setChecked(true);
                                        int id = (int) temp.getTag();
                                        payType = listWay.get(id).id;
                                    } else {
                                        temp.setChecked(false);
                                    }
                                }
                            }
                        });
                        // Tapping the checkbox itself runs the same one-of-many selection, so the
                        // row and its box always agree.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (CheckBox temp : listCheckBox) {
                                    if (temp == v) {
                                        temp.setChecked(true);
                                        int id = (int) temp.getTag();
                                        payType = listWay.get(id).id;
                                    } else {
                                        temp.setChecked(false);
                                    }
                                }
                            }
                        });
                        view.setLayoutParams(layoutParamsPayWay);
                        layoutPayWay.addView(view);
                    }
                    // Matches the first checkbox, which starts checked, so payType is valid before
                    // any tap.
                    if (!listWay.isEmpty()) {
                        payType = listWay.get(0).id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(Vip1V1Activity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(Vip1V1Activity.this, "网络开小差啦"));
    }


    /**
     * Records the chosen plan and shows its privileges one per line with no trailing newline; the
     * button label drops ".00" from the price, so "68.00" shows as 68.
     */
    private void checkShowData(int i) {
        Vip1V1Response vip = vipList.get(i);
        vipId = vip.id;
        StringBuilder builder = new StringBuilder();
        int len = vip.privileges.size();
        for (int j = 0; j < len; j++) {
            builder.append(vip.privileges.get(j));
            if (j != len - 1) {
                builder.append("\n");
            }
        }
        tvVipRule.setText(builder.toString());
        btnSubmit.setText("确认协议并立即以" + vip.price.replace(".00", "") + "元开通" + vip.min_month + "个月");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkShowData(checkedId);
    }


    /**
     * Maps payment method "2" to pay_way "4" for the order request; every other id is sent
     * unchanged.
     */
    private String getPayWay() {
        if (payType.equals("2")) {
            return "4";
        } else {
            return payType;
        }

    }

    /**
     * Places the order for the checked plan; only payType "2" (WeChat) and "5" (Alipay) start a
     * client payment, and any other method gets the order reply with nothing done.
     */
    private void payVip() {
        Map<String, Object> map = new HashMap<>();
        map.put("union_id", union_id);
        map.put("vip_id", vipId);
        map.put("pay_way", getPayWay());
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Order/vipOrder", map, PayInfoResponse.class,
                new JsonHttpRepSuccessListener<PayInfoResponse>() {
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
                        Utils.showToast(Vip1V1Activity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(Vip1V1Activity.this, "网络开小差啦"));
    }

    private IWXAPI api;

    /**
     * Copies the server-signed order fields into a PayReq and sends it through the API created in
     * initView; this activity learns the outcome only through the Const flags read in onResume.
     */
    private void wechatPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign, String signType) {
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        // Fixed package value, not taken from the order reply.
        request.packageValue = "Sign=WXPay";
        request.sign = sign;
        api.sendReq(request);
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Receives the Alipay result posted from the payment thread and handles it on the main thread,
     * where the toast and the refresh can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Utils.showToast(Vip1V1Activity.this, "支付成功");
                        // Reruns the user-info, membership and plan chain so the new expiry and
                        // level appear.
                        getUserInfo();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Utils.showToast(Vip1V1Activity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Runs PayTask.payV2 on a new thread, because that call blocks until the payment screen
     * finishes, and posts its result map to mHandler as an SDK_PAY_FLAG message.
     */
    public void payV2(final String orderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(Vip1V1Activity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * The submit button places an order only after the agreement box is ticked; the agreement link
     * opens the terms in WebActivity with a title and a URL extra.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_vip_1v1_submit:
                if (!cbRule.isChecked()) {
                    Utils.showToast(this, "请先阅读并同意《悦享用户协议》");
                } else {
                    payVip();
                }
                break;

            case R.id.tv_vip_1v1_rule:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://platform.example/#/pages/index/user_rule");
                startActivity(intent);
                break;
        }
    }

}
