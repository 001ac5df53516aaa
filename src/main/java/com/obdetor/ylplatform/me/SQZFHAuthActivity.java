/*
 * Runs a partner certification form that collects name, gender, phone, email, ID number, front and
 * back ID photos and a work time, takes a fee through WeChat or Alipay, and then submits the form.
 * onCreate starts three independent loads: user info (whose success loads the price list for the
 * submit button), consultant details that prefill fields, and the payment methods, which become a
 * single-choice checkbox list that sets payType. Submitting validates the form and requests
 * payment parameters. Alipay success comes back through mHandler and WeChat success through the
 * Const flags read in onResume, and both lead to submitZFHAuth, which posts the form and opens
 * CheckingActivity. Photo taps set typeStr and pass through permission dialogs; the chosen image
 * is uploaded, and its URL lands in fontStr or behindStr.
 */
package com.obdetor.ylplatform.me;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.response.LoveNationResponse;
import com.obdetor.ylplatform.response.OrderDetailsResponse;
import com.obdetor.ylplatform.response.PayInfoResponse;
import com.obdetor.ylplatform.response.PayTypeResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.TeacherDetailsResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.PayResult;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectDateDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.obdetor.ylplatform.view.SelectStrTypesDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联盟合伙人认证界面
 */

public class SQZFHAuthActivity extends BaseActivity {

    /**
     * WeChat API handle, registered in initViews before wechatPay sends any payment request
     * through it.
     */
    private IWXAPI api;
    private EditText etName, etPhone, etID, etEmail;
    private TextView tvSex, tvTime, tvWell11;
    private ImageView ivFront, ivBehind;
    private Button btnSubmit;

    private SelectStrTypesDialog selectTypesDialog;
    private SelectDateDialog selectDateDialog;
    private LoadingDialog ld;
    private ConfirmDialog cd;

    /**
     * Written in onActivityResult immediately before upload() reads it, so it always holds the
     * file of the upload just started.
     */
    private String filePathForUpload;   //上传文件路径
    /**
     * Either "font" or "behind", set by the tap on the matching photo; when an upload finishes, it
     * decides which of fontStr and behindStr receives the returned URL.
     */
    private String typeStr;
    /**
     * fontStr and behindStr hold uploaded image URLs and sexId holds "1" or "2"; all three must be
     * non-empty before payment or submission is allowed.
     */
    private String fontStr, behindStr, sexId;
    /**
     * Sent as drainage_matchmaker; nothing in this class changes it, so every submission sends
     * "0".
     */
    private String tgyStr = "0";
    /**
     * payType holds the id of the selected payment way and stays empty until the pay list loads;
     * "2" is treated as WeChat and "5" as Alipay.
     */
    private String payType = "", wellId11, pWellId11, pWellName11;
    /**
     * Read from the "unionId" intent extra and sent unchanged as union_id on submission.
     */
    private String unionId;

    /**
     * Full-width, wrap-height parameters applied to every payment row that getPayType adds.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Container that receives one inflated row per payment way.
     */
    private LinearLayout radioGroup;
    /**
     * listWay and listCheckBox run in parallel: checkbox i belongs to the row for listWay entry i,
     * and its tag stores i so a click can look the id up again.
     */
    private List<PayTypeResponse> listWay;
    private List<CheckBox> listCheckBox;
    /**
     * Set only when getUserInfo succeeds; getLoveList reads union_id from it, which is why
     * getLoveList is started from that success callback and not from onCreate.
     */
    private UserInfoResponse obj;

    private List<HomeTypeResponse> typeList;

    /**
     * All three permissions are requested together, and the picture dialog opens only when every
     * one is granted.
     */
    private final String[] PERMISSION_CAMERA = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Created on first use and reused for later taps.
     */
    private SelectPictureDialog selectPictureDialog;

    /**
     * Message code that sends the Alipay result from the payment thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_sqzfh_auth);
        initViews();
        // The three requests are independent and may finish in any order; each fills a different
        // part of the screen.
        getUserInfo();
        getTeacherDetails();
        getPayType();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Const.wx_pay marks a return from WeChat payment and Const.wx_pay_done marks its success.
        // Both are cleared before acting, so a later resume cannot submit the same payment a
        // second time.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                // submitZFHAuth validates the fields again, because this path does not pass
                // through payZFHAuth's checks.
                submitZFHAuth();
            }
        }
    }

    private void initViews() {
        setTitles("联盟合伙人认证");
        unionId = getIntent().getStringExtra("unionId");

        // The same app id is used to create and to register the API; registration must happen
        // before wechatPay calls sendReq.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        typeList = new ArrayList<>();
        listWay = new ArrayList<>();
        listCheckBox = new ArrayList<>();

        etName = (EditText) findViewById(R.id.et_zxs_auth_name);
        etPhone = (EditText) findViewById(R.id.et_zxs_auth_phone);
        etID = (EditText) findViewById(R.id.et_zxs_auth_id);
        etEmail = (EditText) findViewById(R.id.et_zxs_auth_email);
        tvSex = (TextView) findViewById(R.id.tv_zxs_auth_sex);
        tvTime = (TextView) findViewById(R.id.tv_zxs_auth_time);
        ivFront = (ImageView) findViewById(R.id.iv_zxs_auth_front);
        ivBehind = (ImageView) findViewById(R.id.iv_zxs_auth_behind);
        ivFront.setOnClickListener(this);
        ivBehind.setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_sex).setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_time).setOnClickListener(this);
        radioGroup = (LinearLayout) findViewById(R.id.rg_zxs_auth_pay);
        btnSubmit = (Button) findViewById(R.id.btn_zxs_auth_submit);
        btnSubmit.setOnClickListener(this);
        // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it can be stored in this
        // field and used for rows in the LinearLayout container.
        layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Loads the price list and shows the price of the entry whose id equals the user's union_id on
     * the submit button. When no entry matches, the label stays unchanged; when several match, the
     * last one wins. For example, a matching order_price of 99 makes the label read "支付金额：￥99".
     */
    private void getLoveList() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://app-backend.example/api/user/lovelist", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    for (int i = 0; i < length; i++) {
                        LoveNationResponse item = new Gson().fromJson(obj.getJSONObject(i).toString(), LoveNationResponse.class);
                        if (item.id.equals(SQZFHAuthActivity.this.obj.union_id)) {
                            btnSubmit.setText("支付金额：￥" + item.order_price);
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure is only logged, which leaves the button label as it was.
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(SQZFHAuthActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(SQZFHAuthActivity.this, "网络开小差啦"));
    }

    private void getUserInfo() {
        AsynHttpRequest.httpPostMAP(this, "https://app-backend.example/api/user/userInfoo", new HashMap<>(), UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                // Stored before getLoveList runs, because the love list callback compares each
                // entry against this object's union_id.
                SQZFHAuthActivity.this.obj = obj;
                getLoveList();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(SQZFHAuthActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(SQZFHAuthActivity.this, "网络开小差啦"));
    }

    private void getPayType() {
        // Builds the payment choices, leaving out id "1" (the balance payment). The first
        // remaining way starts checked and becomes payType, and later clicks keep exactly one box
        // checked.
        AsynHttpRequest.httpGet(this, "https://app-backend.example/api/pay/paylist", JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    for (int i = 0; i < length; i++) {
                        PayTypeResponse item = new Gson().fromJson(obj.getJSONObject(i).toString(), PayTypeResponse.class);
                        if (!item.id.equals("1"))  //此处过滤余额支付
                            listWay.add(item);
                    }
                    int size = listWay.size();
                    for (int i = 0; i < size; i++) {
                        PayTypeResponse item = listWay.get(i);
                        View view = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                        ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_pay_logo);
                        if (Utils.isEmpty(item.logo)) {
                            ivLogo.setImageResource(R.drawable.wallet_pay);
                        } else {
                            Utils.showImage(SQZFHAuthActivity.this, item.logo, R.drawable.no_banner, ivLogo);
                        }
                        ((TextView) view.findViewById(R.id.tv_pay_text)).setText(item.name);
                        ((TextView) view.findViewById(R.id.tv_pay_left)).setText(item.id.equals("1") ? "当前余额：￥0.0" : "");
                        final CheckBox v = (CheckBox) view.findViewById(R.id.cb_pay_selector);
                        // The tag is the row's index in listWay. Only index 0 starts checked,
                        // which matches the default payType set after the loop.
                        v.setTag(i);
                        v.setChecked(i == 0);
                        listCheckBox.add(v);
                        // Clicking anywhere on the row finds its own checkbox by comparing
                        // references against listCheckBox. That checkbox is checked and every
                        // other one is cleared, so exactly one stays checked.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (CheckBox box : listCheckBox) {
                                    if (box == view.findViewById(R.id.cb_pay_selector)) {
                                        box.setChecked(true);
                                        int index = (int) box.getTag();
                                        payType = listWay.get(index).id;
                                    } else {
                                        box.setChecked(false);
                                    }
                                }
                            }
                        });
                        // A direct tap on a checkbox takes the same single-choice path, comparing
                        // the clicked view itself with each box.
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (CheckBox box : listCheckBox) {
                                    if (box == view) {
                                        box.setChecked(true);
                                        int index = (int) box.getTag();
                                        payType = listWay.get(index).id;
                                    } else {
                                        box.setChecked(false);
                                    }
                                }
                            }
                        });
                        view.setLayoutParams(layoutParams);
                        radioGroup.addView(view);
                    }
                    // With no payment ways left after filtering, payType stays an empty string.
                    if (size > 0) {
                        payType = listWay.get(0).id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(SQZFHAuthActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(SQZFHAuthActivity.this, "网络开小差啦"));
    }

    private void getTeacherDetails() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getUserId());
        // Prefills name, gender, phone and email from the consultant record; a failure here is
        // silent and leaves the fields empty for manual entry.
        AsynHttpRequest.httpPostMAP(this, "https://app-backend.example/api/consult/consultDetail", map, TeacherDetailsResponse.class, new JsonHttpRepSuccessListener<TeacherDetailsResponse>() {
            @Override
            public void onRequestSuccess(TeacherDetailsResponse obj, String describe) {
                etName.setText(obj.consult_name);
                // sexId takes the gender number as text, e.g. 2 becomes "2", the same ids the sex
                // picker uses. A gender other than 1 or 2 leaves the label blank and sexId
                // unset.
                sexId = String.valueOf(obj.gender);
                if (obj.gender == 1) {
                    tvSex.setText("男");
                } else if (obj.gender == 2) {
                    tvSex.setText("女");
                } else {
                    sexId = null;
                    tvSex.setText("");
                }
                etPhone.setText(obj.consult_tel);
                etEmail.setText(obj.email);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(SQZFHAuthActivity.this, "网络开小差啦"));
    }

    /**
     * Only a full grant opens the picture dialog; a partial grant shows a notice instead. When
     * quick is true the denial is permanent, so the app sends the user to the system settings
     * page.
     */
    private void requestPermissions() {
        XXPermissions.with(this).permission(PERMISSION_CAMERA).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (!isAll) {
                    Utils.showToast(SQZFHAuthActivity.this, "获取部分权限成功，但部分权限未正常授予");
                } else {
                    showPhotoDialog();
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                if (quick) {
                    Utils.showToast(SQZFHAuthActivity.this, "被永久拒绝授权，请手动授予权限");
                    XXPermissions.gotoPermissionSettings(SQZFHAuthActivity.this, true);
                } else {
                    Utils.showToast(SQZFHAuthActivity.this, "获取权限失败");
                }
            }
        });
    }

    private void showPhotoDialog() {
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    /**
     * Builds two fixed choices whose ids "1" and "2" match the gender values used in
     * getTeacherDetails. The dialog starts at position 0 and is reused after it is first created.
     */
    private void showSelectTypeDialog() {
        if (selectTypesDialog == null) {
            final List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse item = new StrTypesResponse();
            item.name = "男";
            item.id = "1";
            list.add(item);
            StrTypesResponse item1 = new StrTypesResponse();
            item1.name = "女";
            item1.id = "2";
            list.add(item1);

            selectTypesDialog = new SelectStrTypesDialog(this, list, 0);

            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int position) {
                    // The position indexes the same list given to the dialog, so position 1 sets
                    // sexId "2" and the label "女".
                    StrTypesResponse item = list.get(position);
                    sexId = item.id;
                    tvSex.setText(item.name);
                }
            });
        }
        selectTypesDialog.show();
    }

    private void showSelectDateDialog() {
        if (selectDateDialog == null) {
            // The chosen date is kept only as text in tvTime, which payZFHAuth and submitZFHAuth
            // later read as work_time.
            selectDateDialog = new SelectDateDialog(this, "");
            selectDateDialog.setOnDateListener(new SelectDateDialog.OnDateListener() {
                @Override
                public void onGet(String date) {
                    tvTime.setText(date);
                }
            });
        }
        selectDateDialog.show();
    }

    /**
     * Converts the selected payment id into the server's pay_way code: "2" becomes "4", and any
     * other value passes through, so "5" stays "5". These codes match goONPay, where pay_way 4
     * means WeChat and 5 means Alipay.
     */
    private String getPayWay() {
        if (payType.equals("2")) {
            return "4";
        } else {
            return payType;
        }
    }

    /**
     * Maps "5" to "3" and returns every other payType unchanged.
     */
    private String getPayment() {
        if (payType.equals("5")) {
            return "3";
        } else {
            return payType;
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast; email is the
     * only field that may be empty. It then asks the server for payment parameters for the chosen
     * pay_way.
     */
    private void payZFHAuth() {
        String name = etName.getText().toString();
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入咨询师姓名");
            return;
        }
        if (Utils.isEmpty(sexId)) {
            Utils.showToast(this, "请选择性别");
            return;
        }
        String phone = etPhone.getText().toString();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入联系电话");
            return;
        }
        String email = etEmail.getText().toString();
        String id = etID.getText().toString();
        if (Utils.isEmpty(id)) {
            Utils.showToast(this, "请输入身份证号码");
            return;
        }
        // Checks length only: 15 or 18 characters, e.g. 15 passes and 17 fails. The same
        // rule is repeated in submitZFHAuth.
        if (id.length() != 15 && id.length() != 18) {
            Utils.showToast(this, "请输入有效的身份证号码");
            return;
        }
        if (Utils.isEmpty(fontStr)) {
            Utils.showToast(this, "请上传身份证正面");
            return;
        }
        if (Utils.isEmpty(behindStr)) {
            Utils.showToast(this, "请上传身份证背面");
            return;
        }
        String time = tvTime.getText().toString();
        if (Utils.isEmpty(time)) {
            Utils.showToast(this, "请选择从业时间");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("pay_way", getPayWay());
        map.put("total_price", "");
        AsynHttpRequest.httpPostMAP(this, "https://app-backend.example/api/love/getOrderPayLove", map, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse obj, String describe) {
                // Only payType "2" or "5" starts a payment; any other value lets the response pass
                // without action.
                if (payType.equals("2")) {   //微信
                    wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                } else if (payType.equals("5")) {   //支付宝
                    payV2(obj.body);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Two server messages returned with code 500 are treated as states, not errors: a
                // certification already bought goes straight to submission, and a pending order is
                // resumed from the returned order data.
                if (code == 500 && describe.equals("已经购买该认证资格")) {
                    submitZFHAuth();

                } else if (code == 500 && describe.equals("您有待支付的资格认证订单")) {
                    OrderDetailsResponse order = new Gson().fromJson(data.toString(), OrderDetailsResponse.class);
                    goONPay(order);
                } else {
                    Utils.showToast(SQZFHAuthActivity.this, describe);
                }
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(SQZFHAuthActivity.this, "网络开小差啦"));
    }

    /**
     * Requests fresh payment parameters for an existing order. pay_way 4 sends type "1" and any
     * other value sends "5". The payment starts only if the response holds the field its channel
     * needs (body for Alipay, appId for WeChat); otherwise the user is told to contact support or
     * reorder.
     */
    private void goONPay(OrderDetailsResponse order) {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", order.sn);
        map.put("type", order.pay_way == 4 ? "1" : "5");
        AsynHttpRequest.httpPostMAP(this, "https://app-backend.example/api/Recharge/orderPay", map, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse obj, String describe) {
                if (order.pay_way == 5 && !Utils.isEmpty(obj.body)) {//支付宝
                    payV2(obj.body);
                } else if (order.pay_way == 4 && !Utils.isEmpty(obj.appId)) {//微信
                    wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                } else {
                    Utils.showToast(SQZFHAuthActivity.this, "支付参数错误，请联系客服或取消订单重新下单");
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(SQZFHAuthActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(SQZFHAuthActivity.this, "网络开小差啦"));
    }

    /**
     * Fills a WeChat PayReq from the server fields with the fixed package value "Sign=WXPay" and
     * sends it. The result is not returned here; it arrives through the Const flags read in
     * onResume.
     */
    private void wechatPay(String appId, String partnerid, String prepayid, String noncestr, String timestamp, String sign, String signType) {
        PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = partnerid;
        payReq.prepayId = prepayid;
        payReq.nonceStr = noncestr;
        payReq.timeStamp = timestamp;
        payReq.packageValue = "Sign=WXPay";
        payReq.sign = sign;
        api.sendReq(payReq);
    }

    /**
     * 支付宝支付业务
     *
     * @param orderInfo
     */
    public void payV2(final String orderInfo) {
        // PayTask.payV2 blocks until payment ends, so it runs on a new thread; the result map
        // returns to the main thread through mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(SQZFHAuthActivity.this);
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
     * Created during activity construction on the main thread, so its messages are handled on the
     * main looper, where UI calls are allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only the status "9000" counts as success and leads to submission.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(SQZFHAuthActivity.this, "支付成功");
                        submitZFHAuth();
                    } else {
                        // resultStatus 不为"9000"时按支付失败处理
                        Utils.showToast(SQZFHAuthActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Repeats every check from payZFHAuth because it is also reached from onResume, mHandler and
     * the "already bought" response. It then posts the form with type "6" and the user's id as
     * consult_id, and on success opens CheckingActivity with request code 0.
     */
    private void submitZFHAuth() {
        String name = etName.getText().toString();
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入咨询师姓名");
            return;
        }
        if (Utils.isEmpty(sexId)) {
            Utils.showToast(this, "请选择性别");
            return;
        }
        String phone = etPhone.getText().toString();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入联系电话");
            return;
        }
        String email = etEmail.getText().toString();
        String id = etID.getText().toString();
        if (Utils.isEmpty(id)) {
            Utils.showToast(this, "请输入身份证号码");
            return;
        }
        if (id.length() != 15 && id.length() != 18) {
            Utils.showToast(this, "请输入有效的身份证号码");
            return;
        }
        if (Utils.isEmpty(fontStr)) {
            Utils.showToast(this, "请上传身份证正面");
            return;
        }
        if (Utils.isEmpty(behindStr)) {
            Utils.showToast(this, "请上传身份证背面");
            return;
        }
        String time = tvTime.getText().toString();
        if (Utils.isEmpty(time)) {
            Utils.showToast(this, "请选择从业时间");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("consult_name", name);
        map.put("gender", sexId);
        map.put("consult_tel", phone);
        map.put("email", email);
        map.put("card_f_img", fontStr);
        map.put("card_b_img", behindStr);
        map.put("idcard", id);
        map.put("work_time", time);
        map.put("type", "6");
        map.put("consult_id", preferences.getUserId());
        map.put("drainage_matchmaker", tgyStr);
        map.put("union_id", unionId);

        AsynHttpRequest.httpPostMAP(this, "https://app-backend.example/api/consult/openZfh", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // Request code 0 is handled in onActivityResult, where an OK result finishes this
                // screen.
                startActivityForResult(new Intent(SQZFHAuthActivity.this, CheckingActivity.class), 0);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(SQZFHAuthActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(SQZFHAuthActivity.this, "网络开小差啦"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result other than RESULT_OK is ignored, both for CheckingActivity and for the
        // image picker.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Passes the OK result on to this screen's own caller before closing it.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case PictureConfig.CHOOSE_REQUEST:   //图片选择返回
                    // Each selected image gets a loading dialog and starts its own upload; the
                    // dialog is closed by the upload callbacks.
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    if (images != null && images.size() > 0) {
                        for (LocalMedia media : images) {
                            try {
                                ld = new LoadingDialog(this);
                                ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                ld.show();
                                // filePathForUpload must be set before upload(), which reads it
                                // straight away to build the file part.
                                filePathForUpload = media.getRealPath();
                                upload();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ld != null) {
                                    ld.close();
                                }
                                Utils.showToast(this, "上传文件失败");
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sends the file as a multipart form field named "file". OkHttp runs the callbacks off the
     * main thread, so every dialog and view change is posted with runOnUiThread.
     */
    private void upload() {
        File file = new File(filePathForUpload);
        //进行文件上传
        OkHttpClient client = new OkHttpClient();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        Request request = new Request.Builder()
                .url("https://app-backend.example/api/common/upload")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null)
                                ld.close();
                            Utils.showToast(SQZFHAuthActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (ld != null)
                        ld.close();
                    Utils.showToast(SQZFHAuthActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread, and only the resulting string moves
                // to the UI thread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ld != null)
                                ld.close();
                            if (Utils.isEmpty(result)) {
                                Utils.showToast(SQZFHAuthActivity.this, "上传文件失败");
                                return;
                            }
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            // A JSON code of 1 means success, and data.fullurl is the stored image
                            // address. Any other code shows the server's msg, or a default text
                            // when msg is empty.
                            if (code == 1) {
                                UploadResponse obj = new Gson().fromJson(json.getJSONObject("data").toString(), UploadResponse.class);
                                // The photo tapped last decides the target; for example, after a
                                // tap on the back photo, the URL fills behindStr and shows in
                                // ivBehind.
                                switch (typeStr) {
                                    case "font":
                                        fontStr = obj.fullurl;
                                        Utils.showImage(SQZFHAuthActivity.this, fontStr, R.drawable.no_banner, ivFront);
                                        break;
                                    case "behind":
                                        behindStr = obj.fullurl;
                                        Utils.showImage(SQZFHAuthActivity.this, behindStr, R.drawable.no_banner, ivBehind);
                                        break;
                                }
                            } else {
                                String msg = json.getString("msg");
                                if (Utils.isEmpty(msg)) {
                                    msg = "上传文件失败";
                                }
                                Utils.showToast(SQZFHAuthActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null)
                                ld.close();
                            Utils.showToast(SQZFHAuthActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Explains why camera and storage access are needed. Confirming (isCancel false) continues to
     * the permission request; cancelling does nothing.
     */
    private void showCD() {
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示", "为了正常地使用上传图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        requestPermissions();
                    }
                }
            });
        }
        cd.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The submit button starts payment first, and submission happens only after payment
        // succeeds or the server reports the certification as already bought.
        switch (view.getId()) {
            case R.id.btn_zxs_auth_submit:
                payZFHAuth();
                break;
            case R.id.iv_zxs_auth_front:
                typeStr = "font";
                // Without every permission, the explanation dialog is shown first. With all of
                // them held, the request still goes through XXPermissions, whose granted callback
                // opens the picture dialog.
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA))
                    showCD();
                else
                    requestPermissions();
                break;
            case R.id.iv_zxs_auth_behind:
                typeStr = "behind";
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA))
                    showCD();
                else
                    requestPermissions();
                break;
            case R.id.layout_zxs_auth_sex:
                showSelectTypeDialog();
                break;
            case R.id.layout_zxs_auth_time:
                showSelectDateDialog();
                break;
        }
    }
}
