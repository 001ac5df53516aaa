/*
 * Runs a booking screen where the user picks video or voice chat with a teacher, a number of
 * minutes and a payment method, then submits an order. On creation it loads the teacher's
 * per-minute prices, and in parallel fetches the user profile, then the VIP record, then the list
 * of payment methods. Payment rows are built from that list, plus a diamond-privilege row for an
 * active level-3 VIP. After submission the server's reply is finished off by payment type: wallet
 * and privilege orders are done at once, Alipay runs on a worker thread and reports back through a
 * Handler, and WeChat Pay completes via shared Const flags checked in onResume.
 */
package com.obdetor.ylplatform.love;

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
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.response.Vip1V1LevelResponse;
import com.obdetor.ylplatform.tools.PayResult;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectAskHourDialog;
import com.obdetor.ylplatform.view.SelectAskTypesDialog;
import com.obdetor.ylplatform.view.SelectStrTypesDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Click handling is routed through BaseActivity's onClick, which this class overrides; the
 * RadioGroup listener interface is implemented but payment selection is actually driven by the
 * per-row click listeners.
 */
public class LoveServiceActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Holds one inflated row per payment method; rows are appended in the same order as entries in
     * list.
     */
    private LinearLayout radioGroup;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Payment methods in display order; index i here matches the CheckBox whose tag is i in
     * listCheckBox.
     */
    private List<PayTypeResponse> list;
    /**
     * Every payment-row CheckBox, used to enforce single selection by unchecking all but the
     * tapped one.
     */
    private List<CheckBox> listCheckBox;
    private IWXAPI api;
    private ConfirmDialog confirmDialog;

    private String teacherId;//老师的userId
    private String teacherName;//老师姓名
    private List<HomeTypeResponse> typeList;
    private TextView tvName, tvWay, tvHour, tvMoney;
    /**
     * Stays null until the VIP request succeeds, which suppresses the diamond-privilege row.
     */
    private Vip1V1LevelResponse vip;
    /**
     * Only assigned when the diamond-privilege row is built, so null also means that row is
     * absent.
     */
    private TextView zsLeftView;
    /**
     * Copied from voicePrice or videoPrice when a chat type is chosen, so it holds the price in
     * effect at that moment.
     */
    private double bookMoney = 0;//每分钟单价
    private double voicePrice = 0;
    private double videoPrice = 0;
    private String typeStr = "";
    /**
     * payType holds the server id of the chosen payment method ("1" wallet balance, "2" WeChat,
     * "5" Alipay, "7" diamond privilege, as switched on after ordering).
     */
    private String typeId, payType = "";
    /**
     * Holds minutes, not hours, as the "分钟" label and duration parameter show; zero blocks
     * ordering.
     */
    private long hours = 0;//预约的分钟数
    private SelectStrTypesDialog selectTypesDialog;
    private SelectAskHourDialog selectAskHourDialog;
    private SelectAskTypesDialog selectAskTypesDialog;

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Receives the Alipay result posted from the payment worker thread, so the toast and finish()
     * run on the thread that owns this Handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2, wrapped to read its
                    // resultStatus field.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(LoveServiceActivity.this, "支付成功");
                        // Closing the screen on success prevents a second payment for the same
                        // order.
                        finish();
                    } else {
                        Utils.showToast(LoveServiceActivity.this, "支付失败");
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
        setContentView(R.layout.activity_love_service);
        initView();
        // getUserInfo starts the chain that ends in getPayType; getPeoplePrice runs independently,
        // so either reply may arrive first.
        getUserInfo();
        getPeoplePrice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // wx_pay and wx_pay_done are static flags set elsewhere in the WeChat payment flow; wx_pay
        // is cleared first so a later resume does not reprocess the same result.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                Utils.showToast(this, "操作成功");
                finish();
            }
        }
    }

    private void initView() {
        setTitles("视频/语音");
        list = new ArrayList<>();
        listCheckBox = new ArrayList<>();

        // The same app id is passed to creation and registration; registration must happen before
        // sendReq in wechatPay.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        teacherId = getIntent().getStringExtra("teacherId");
        teacherName = getIntent().getStringExtra("teacherName");
        typeList = new ArrayList<>();
        radioGroup = findViewById(R.id.rg_love_service_pay);
        tvName = findViewById(R.id.tv_love_service_name);
        tvWay = findViewById(R.id.tv_love_service_way);
        tvHour = findViewById(R.id.tv_love_service_hour);
        tvMoney = findViewById(R.id.tv_love_service_money);
        // Initial text shows zero amounts because no type or duration has been chosen yet.
        tvMoney.setText("￥" + bookMoney + "（￥" + bookMoney + "/分钟）");
        findViewById(R.id.layout_love_service_way).setOnClickListener(this);
        findViewById(R.id.layout_love_service_hour).setOnClickListener(this);
        findViewById(R.id.btn_love_service_pay).setOnClickListener(this);
        findViewById(R.id.tv_love_service_rule).setOnClickListener(this);
        // A RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it fits this field; each
        // payment row gets full width and its own height.
        layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
    }

    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        // An empty parameter map is sent; on success the profile is passed on so its union_id and
        // walletMoney can be used later.
        AsynHttpRequest.httpPostMAP(LoveServiceActivity.this, "https://app.example/api/user/userInfoo", params, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                getUserVip(obj);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveServiceActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveServiceActivity.this, "网络开小差啦"));
    }

    /**
     * Loads VIP status with type "1"; whether it succeeds, fails or has no network, getPayType
     * still runs, so payment methods always load once the profile arrives.
     */
    private void getUserVip(UserInfoResponse obj1) {
        Map<String, String> params = new HashMap<>();
        params.put("union_id", obj1.union_id);
        params.put("type", "1");
        AsynHttpRequest.httpPostMAP(LoveServiceActivity.this, "https://app.example/api/Vip/userVip", params, Vip1V1LevelResponse.class, new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
            @Override
            public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
                // vip must be set before getPayType runs, since getPayType reads it to decide on
                // the privilege row.
                vip = obj;
                getPayType(obj1.walletMoney);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                getPayType(obj1.walletMoney);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            getPayType(obj1.walletMoney);
        });
    }

    private void getPeoplePrice() {
        //获取老师设置信息
        Map<String, String> params = new HashMap<>();
        params.put("user_id", teacherId);
        // Keyed by teacherId from the Intent; on success it fills the name and both per-minute
        // prices.
        AsynHttpRequest.httpPostMAP(LoveServiceActivity.this, "https://app.example/api/love/loveSetInfo", params, PeoplePriceResponse.class, new JsonHttpRepSuccessListener<PeoplePriceResponse>() {
            @Override
            public void onRequestSuccess(PeoplePriceResponse obj, String describe) {
                // Falls back to the name passed in the Intent when the server returns an empty
                // real_name.
                tvName.setText(!Utils.isEmpty(obj.real_name) ? obj.real_name : teacherName);
                // An empty price string becomes 0, so the chosen chat type then shows ￥0.0 per
                // minute.
                voicePrice = Utils.isEmpty(obj.voice_price) ? 0 : Double.parseDouble(obj.voice_price);
                videoPrice = Utils.isEmpty(obj.video_price) ? 0 : Double.parseDouble(obj.video_price);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveServiceActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveServiceActivity.this, "网络开小差啦"));
    }

    /**
     * amount is the wallet balance, shown only on the row whose id is "1".
     */
    private void getPayType(String amount) {
        AsynHttpRequest.httpGet(LoveServiceActivity.this, "https://app.example/api/pay/paylist", JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    // Each JSON entry becomes one PayTypeResponse and one inflated row, appended
                    // to list and radioGroup in step so tags line up with list indexes.
                    for (int i = 0, len = obj.length(); i < len; i++) {
                        PayTypeResponse response = new Gson().fromJson(obj.getJSONObject(i).toString(), PayTypeResponse.class);
                        View view = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                        ImageView ivLogo = view.findViewById(R.id.iv_pay_logo);
                        // Entries without a logo URL use the wallet icon.
                        if (Utils.isEmpty(response.logo))
                            ivLogo.setImageResource(R.drawable.wallet_pay);
                        else
                            Utils.showImage(LoveServiceActivity.this, response.logo, R.drawable.no_banner, ivLogo);
                        TextView tvText = view.findViewById(R.id.tv_pay_text);
                        tvText.setText(response.name);
                        TextView tvLeft = view.findViewById(R.id.tv_pay_left);
                        String left = "";
                        if (response.id.equals("1")) {
                            left = "当前余额：￥" + amount;
                        }
                        tvLeft.setText(left);
                        CheckBox checkBox = view.findViewById(R.id.cb_pay_selector);
                        // The tag is the index into list; list.add happens at the end of this
                        // iteration, so tag i matches list.get(i) once the response is stored.
                        checkBox.setTag(i);
                        // Only the first row starts checked, matching the default payType set
                        // after the loop.
                        checkBox.setChecked(i == 0);
                        listCheckBox.add(checkBox);
                        // Tapping anywhere on the row finds that row's own CheckBox, checks it,
                        // unchecks all others and copies its method id into payType.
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
                        // Tapping the CheckBox itself does the same single-selection pass,
                        // comparing the view directly.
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
                        list.add(response);
                    }
                    // The privilege row appears only for vip_level 3 with a non-empty limit_time
                    // later than now; dateToStamp parses that date into milliseconds.
                    if (vip != null && vip.vip_level == 3)
                        if (!Utils.isEmpty(vip.limit_time) && Utils.dateToStamp(vip.limit_time) > System.currentTimeMillis()) {
                            PayTypeResponse response = new PayTypeResponse();
                            response.id = "7";
                            response.name = "钻石特权支付";
                            response.logo = "zs";
                            View view = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                            ImageView ivLogo = view.findViewById(R.id.iv_pay_logo);
                            ivLogo.setImageResource(R.drawable.zs_pay);
                            TextView tvText = view.findViewById(R.id.tv_pay_text);
                            tvText.setText(response.name);
                            zsLeftView = view.findViewById(R.id.tv_pay_left);
                            // typeId is normally still null here, so this first shows
                            // voice_max_time; showSelectTypeDialog later rewrites it for the
                            // chosen type.
                            zsLeftView.setText("当前可用：" + (typeId != null && typeId.equals("1") ? vip.video_max_time : vip.voice_max_time) + "分钟");
                            CheckBox checkBox = view.findViewById(R.id.cb_pay_selector);
                            // list.size() is taken before list.add below, so the tag equals this
                            // row's index after the add; with three server methods it is 3.
                            checkBox.setTag(list.size());
                            listCheckBox.add(checkBox);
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
                            list.add(response);
                        }
                    // Resets the selection to the first method; any method list throws here if it
                    // is empty.
                    payType = list.get(0).id;//默认第一个
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    // A limit_time that cannot be parsed aborts with an unchecked exception
                    // instead of being skipped.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveServiceActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveServiceActivity.this, "网络开小差啦"));
    }

    /**
     * Maps the selected id to the order's pay_way value: "2" is sent as "4", e.g. WeChat gives
     * "4", wallet "1" stays "1".
     */
    private String getPayWay() {
        if (payType.equals("2"))
            return "4";
        return payType;
    }

    /**
     * Maps the selected id to the order's payment value: "5" becomes "3", every other id is sent
     * unchanged.
     */
    private String getPayment() {
        if (payType.equals("5"))
            return "3";
        return payType;
    }

    /**
     * The dialog is built once with the first message passed; later calls only show it again.
     */
    private void showConfirmDialog(String msg) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(LoveServiceActivity.this, "提示", msg, "取消", "去充值");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        Intent intent = new Intent(LoveServiceActivity.this, WalletActivity.class);
                        // Opens the wallet for a top-up; request code 1 is used but no result
                        // handler is defined here.
                        startActivityForResult(intent, 1);
                    }
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Requires a chat type and a non-zero duration; the order is then sent with the price computed
     * on the client.
     */
    private void createOrder() {
        if (Utils.isEmpty(typeId)) {
            Utils.showToast(this, "请选择聊天方式");
            return;
        }
        if (hours == 0){
            Utils.showToast(this, "请选择聊天时长");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("love_gift_id", teacherId);
        params.put("cate", typeId);
        // Total is minutes times price, e.g. 30 minutes at 2.5 gives "75.0" because String.valueOf
        // formats a double.
        params.put("total_price", String.valueOf(hours * bookMoney));
        params.put("pay_way", getPayWay());
        params.put("payment", getPayment());
        params.put("duration", String.valueOf(hours));
        AsynHttpRequest.httpPostMAP(LoveServiceActivity.this, "https://app.example/api/love/onlineAdd", params, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse obj, String describe) {
                // Wallet and privilege orders are already settled by the server, so the screen
                // closes; Alipay and WeChat still need client-side payment using the returned
                // data.
                switch (payType) {
                    case "1":
                    case "7":
                        Utils.showToast(LoveServiceActivity.this, "操作成功");
                        finish();
                        break;
                    case "5":
                        payV2(obj.body);
                        break;
                    case "2":
                        wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Insufficient-balance replies are detected by substring and offer a top-up
                // instead of a plain toast.
                if (describe.contains("余额不足"))
                    showConfirmDialog(describe);
                else
                    Utils.showToast(LoveServiceActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveServiceActivity.this, "网络开小差啦"));
    }

    /**
     * Builds a WeChat PayReq from the server's signed fields; completion is reported back through
     * the Const flags read in onResume.
     */
    private void wechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String signType) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        // The WeChat SDK expects this fixed package value for app payments.
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * PayTask.payV2 blocks until the payment UI returns, so it runs on a new thread and the result
     * is posted to mHandler.
     */
    public void payV2(final String orderInfo) {
        //支付宝支付
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(LoveServiceActivity.this);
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
     * The chat-type list is built once with video id "1" and voice id "2"; selecting an entry sets
     * typeId, the per-minute price and the displayed totals.
     */
    private void showSelectTypeDialog() {
        if (selectTypesDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse response1 = new StrTypesResponse();
            response1.name = "视频聊天";
            response1.id = "1";
            response1.rate = 1.0;
            list.add(response1);
            StrTypesResponse response2 = new StrTypesResponse();
            response2.name = "语音聊天";
            response2.id = "2";
            response2.rate = 0.7;
            list.add(response2);
            selectTypesDialog = new SelectStrTypesDialog(LoveServiceActivity.this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int pos) {
                    StrTypesResponse response = list.get(pos);
                    typeId = response.id;
                    tvWay.setText(response.name);
                    // Only id "1" maps to the video price; any other id uses the voice price.
                    bookMoney = response.id.equals("1") ? videoPrice : voicePrice;
                    // 仅在展示了钻石特权支付项时更新其可用时长
                    if (vip != null && zsLeftView != null)
                        zsLeftView.setText("当前可用：" + (typeId.equals("1") ? vip.video_max_time : vip.voice_max_time) + "分钟");
                    // Recomputes the total with the current duration, e.g. 20 minutes at 1.5 per
                    // minute shows ￥30.0.
                    tvMoney.setText("￥" + (hours * bookMoney) + "（￥" + bookMoney + "/分钟）");
                }
            });
        }
        selectTypesDialog.show();
    }

    private void showSelectAskHourDialog() {
        if (selectAskHourDialog == null) {
            selectAskHourDialog = new SelectAskHourDialog(LoveServiceActivity.this, 0, 2);
            selectAskHourDialog.setOnSelectAskHourListener(new SelectAskHourDialog.OnSelectAskHourListener() {
                @Override
                public void onSelectDone(int hour) {
                    // Stores the picked duration and refreshes the total using whichever
                    // per-minute price is currently selected.
                    hours=hour;
                    tvMoney.setText("￥" + (hours * bookMoney) + "（￥" + bookMoney + "/分钟）");
                    tvHour.setText(hour + "分钟");
                }
            });
        }
        selectAskHourDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The base class handling runs first, then the view id selects the action for this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_love_service_pay:
                createOrder();
                break;
            case R.id.layout_love_service_hour:
                showSelectAskHourDialog();
                break;
            case R.id.layout_love_service_way:
                showSelectTypeDialog();
                break;
            case R.id.tv_love_service_rule:
                startActivity(new Intent(LoveServiceActivity.this, WebActivity.class)
                        .putExtra("title", "用户协议")
                        .putExtra("url", "https://app.example/#/pages/index/user_rule")
                );
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (list.size() > 0)
            payType = list.get(checkedId).id;
    }
}
