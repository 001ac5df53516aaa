/*
 * Runs a partner certification form that collects personal details and ID card photos, takes a
 * payment, and then submits the application. On creation three requests run: user info, which
 * supplies the union id and then the union price shown on the submit button; consult details,
 * which prefill name, gender, phone and email; and the payment method list, which builds the
 * selectable pay rows. Submitting validates the form, asks the server for a payment order, and
 * passes it to WeChat Pay or Alipay. A successful payment, or a server reply that the
 * qualification is already bought, leads to submitZFHAuth, which posts the form and opens
 * CheckingActivity. ID photos are uploaded with OkHttp, and typeStr records which side is being
 * picked so the returned URL lands in fontStr or behindStr.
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
import com.obdetor.ylplatform.response.OrderDetailsResponse;
import com.obdetor.ylplatform.response.PayInfoResponse;
import com.obdetor.ylplatform.response.PayTypeResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.TeacherDetailsResponse;
import com.obdetor.ylplatform.response.UnionInfoResponse;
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

public class ApplyNewMediaHHRActivity extends BaseActivity {
    private EditText etName, etPhone, etID, etEmail;
    private TextView tvSex, tvTime, tvWell11;
    private ImageView ivFront, ivBehind;
    /**
     * Plain LinearLayout holding one inflated row per payment method; single selection is not
     * automatic here and is kept by the click handlers walking listCheckBox.
     */
    private LinearLayout radioGroup;
    /**
     * Payment methods in display order; a method's index here equals the tag on its CheckBox and
     * its position in listCheckBox, which is how a click maps back to an id.
     */
    private List<PayTypeResponse> listWay;
    private List<CheckBox> listCheckBox;
    private Button btnSubmit;
    private UserInfoResponse obj;
    private String wellId11, pWellId11, pWellName11;
    /**
     * Either "font" or "behind", set when an ID image view is tapped and read when the upload
     * reply arrives to decide which URL field and image view to fill.
     */
    private String typeStr;
    /**
     * Id of the selected payment method; empty until the list loads, then the first method's id.
     * Per the code's own comments, "2" is WeChat and "5" is Alipay, and these two values pick the
     * SDK after ordering.
     */
    private String payType = "";
    /**
     * fontStr and behindStr hold the uploaded image URLs and must be non-empty to submit; sexId is
     * "1", "2" or null; unionId comes from user info and is sent with both the order and the final
     * submit.
     */
    private String fontStr, behindStr, sexId, unionId;
    private LinearLayout.LayoutParams layoutParams;
    private SelectPictureDialog selectPictureDialog;
    private SelectStrTypesDialog selectTypesDialog;
    private SelectDateDialog selectDateDialog;
    private ConfirmDialog cd;
    private final String[] PERMISSION_CAMERA = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    /**
     * filePathForUpload is set just before each upload() call; tgyStr is sent as
     * drainage_matchmaker and is "0" in all of the shown code.
     */
    private String filePathForUpload, tgyStr = "0";
    private List<HomeTypeResponse> typeList;
    private LoadingDialog ld;
    private IWXAPI api;
    /**
     * Marks Alipay result messages so mHandler can tell them apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_sqzfh_auth);
        initViews();

        // The three requests run concurrently and may reply in any order; only getUnionInfo
        // depends on another reply, so it is started from getUserInfo's success callback.
        getUserInfo();
        getTeacherDetails();
        getPayType();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are static and shared; wx_pay is cleared first, so a later resume of this
        // activity cannot submit a second time for the same payment.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                submitZFHAuth();
            }
        }
    }

    private void initViews() {
        setTitles("联盟合伙人认证");
        // The API object is created and registered once here, and wechatPay sends every WeChat
        // payment request through it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        typeList = new ArrayList<>();
        listWay = new ArrayList<>();
        listCheckBox = new ArrayList<>();

        etName = findViewById(R.id.et_zxs_auth_name);
        etPhone = findViewById(R.id.et_zxs_auth_phone);
        etID = findViewById(R.id.et_zxs_auth_id);
        etEmail = findViewById(R.id.et_zxs_auth_email);

        tvSex = findViewById(R.id.tv_zxs_auth_sex);
        tvTime = findViewById(R.id.tv_zxs_auth_time);
        ivFront = findViewById(R.id.iv_zxs_auth_front);
        ivBehind = findViewById(R.id.iv_zxs_auth_behind);

        ivFront.setOnClickListener(this);
        ivBehind.setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_sex).setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_time).setOnClickListener(this);

        radioGroup = findViewById(R.id.rg_zxs_auth_pay);
        btnSubmit = findViewById(R.id.btn_zxs_auth_submit);
        btnSubmit.setOnClickListener(this);

        // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it fits both the field
        // type and the LinearLayout container; each pay row fills the width and wraps its height.
        layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reads unionId, so it must run only after getUserInfo has stored it; on success the price is
     * written into the submit button label.
     */
    public void getUnionInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("id", unionId);
        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/union/unionInfo", params, UnionInfoResponse.class, new JsonHttpRepSuccessListener<UnionInfoResponse>() {
            @Override
            public void onRequestSuccess(UnionInfoResponse obj, String describe) {
                // For example, a recharge money value of 99 makes the button read "支付金额：￥99".
                btnSubmit.setText("支付金额：￥" + obj.normal_matchmaker_upgrade_recharge_money);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ApplyNewMediaHHRActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ApplyNewMediaHHRActivity.this, "网络开小差啦"));
    }

    /**
     * Posts an empty parameter map and keeps the returned user object.
     */
    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/user/userInfoo", params, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                ApplyNewMediaHHRActivity.this.obj = obj;
                // unionId must be stored before getUnionInfo runs, because that method reads the
                // field and not the callback argument.
                ApplyNewMediaHHRActivity.this.unionId = obj.union_id;
                getUnionInfo();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ApplyNewMediaHHRActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ApplyNewMediaHHRActivity.this, "网络开小差啦"));
    }

    private void getPayType() {
        AsynHttpRequest.httpGet(this, "https://app-server.example/api/pay/paylist", JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                // The reply is a JSON array; each element is converted to PayTypeResponse through
                // Gson, and a JSONException from getJSONObject ends the whole build in the catch
                // below.
                try {
                    int length = obj.length();
                    for (int i = 0; i < length; i++) {
                        PayTypeResponse typeObj = new Gson().fromJson(obj.getJSONObject(i).toString(), PayTypeResponse.class);
                        // Method id "1" (balance, per the comment) is dropped, so it never reaches
                        // listWay or the screen.
                        if (!typeObj.id.equals("1")) { // 去掉余额支付
                            listWay.add(typeObj);
                        }
                    }
                    int wayLength = listWay.size();
                    // Builds one clickable row per kept method, in listWay order, so row j,
                    // CheckBox tag j and listWay index j all refer to the same method.
                    for (int j = 0; j < wayLength; j++) {
                        final PayTypeResponse typeObj = listWay.get(j);
                        View contentView = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                        ImageView ivLogo = contentView.findViewById(R.id.iv_pay_logo);
                        // Methods without a logo URL show the local wallet icon; others load the
                        // remote logo with no_banner as the placeholder.
                        if (Utils.isEmpty(typeObj.logo)) {
                            ivLogo.setImageResource(R.drawable.wallet_pay);
                        } else {
                            Utils.showImage(ApplyNewMediaHHRActivity.this, typeObj.logo, R.drawable.no_banner, ivLogo);
                        }
                        TextView tvText = contentView.findViewById(R.id.tv_pay_text);
                        tvText.setText(typeObj.name);

                        TextView tvLeft = contentView.findViewById(R.id.tv_pay_left);
                        tvLeft.setText(typeObj.id.equals("1") ? "当前余额：￥0.0" : "");
                        CheckBox cb = contentView.findViewById(R.id.cb_pay_selector);
                        // The tag holds the listWay index, and only the first box starts checked,
                        // matching the default payType set after the loop.
                        cb.setTag(j);
                        cb.setChecked(j == 0);
                        listCheckBox.add(cb);
                        // A tap on the row finds the row's own CheckBox among all boxes, checks it
                        // and sets payType from its tag, and unchecks every other box. For
                        // example, tapping the second of three rows sets payType to
                        // listWay.get(1).id.
                        contentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (CheckBox cb : listCheckBox) {
                                    if (cb == v.findViewById(R.id.cb_pay_selector)) {
                                        cb.setChecked(true);
                                        int index = (int) cb.getTag();
                                        payType = listWay.get(index).id;
                                    } else {
                                        cb.setChecked(false);
                                    }
                                }
                            }
                        });
                        // A CheckBox is clickable and takes its own taps, so it needs the same
                        // handler; forcing setChecked(true) keeps a tap on an already selected box
                        // from clearing it.
                        cb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (CheckBox cb : listCheckBox) {
                                    if (cb == v) {
                                        cb.setChecked(true);
                                        int index = (int) cb.getTag();
                                        payType = listWay.get(index).id;
                                    } else {
                                        cb.setChecked(false);
                                    }
                                }
                            }
                        });
                        contentView.setLayoutParams(layoutParams);
                        radioGroup.addView(contentView);
                    }
                    // With an empty list payType stays "", so neither SDK branch runs after
                    // ordering.
                    if (wayLength > 0) {
                        payType = listWay.get(0).id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ApplyNewMediaHHRActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ApplyNewMediaHHRActivity.this, "网络开小差啦"));
    }

    /**
     * Prefills the form from the user's consult record, keyed by the stored user id; failures are
     * ignored so the fields just stay empty.
     */
    private void getTeacherDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/consult/consultDetail", params, TeacherDetailsResponse.class, new JsonHttpRepSuccessListener<TeacherDetailsResponse>() {
            @Override
            public void onRequestSuccess(TeacherDetailsResponse obj, String describe) {
                etName.setText(obj.consult_name);
                // Only gender 1 or 2 becomes a sexId; any other value leaves it null and the label
                // blank, so the submit check asks the user to pick one.
                sexId = (obj.gender == 1 || obj.gender == 2) ? String.valueOf(obj.gender) : null;
                if (obj.gender == 1) {
                    tvSex.setText("男");
                } else if (obj.gender == 2) {
                    tvSex.setText("女");
                } else {
                    tvSex.setText("");
                }
                etPhone.setText(obj.consult_tel);
                etEmail.setText(obj.email);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ApplyNewMediaHHRActivity.this, "网络开小差啦"));
    }

    private void requestPermissions() {
        XXPermissions.with(this).permission(PERMISSION_CAMERA).request(new OnPermission() {

            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                // A partial grant only shows a toast; the photo dialog opens only when every
                // requested permission is granted.
                if (!isAll) {
                    Utils.showToast(ApplyNewMediaHHRActivity.this, "获取部分权限成功，但部分权限未正常授予");
                } else {
                    showPhotoDialog();
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                // quick marks a permanent denial, which the request flow cannot change, so the
                // user is sent to the system settings page.
                if (quick) {
                    Utils.showToast(ApplyNewMediaHHRActivity.this, "被永久拒绝授权，请手动授予权限");
                    XXPermissions.gotoPermissionSettings(ApplyNewMediaHHRActivity.this, true);
                } else {
                    Utils.showToast(ApplyNewMediaHHRActivity.this, "获取权限失败");
                }
            }
        });
    }

    private void showPhotoDialog() {
        // Created lazily on first use and reused afterwards.
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    private void showSelectTypeDialog() {
        if (selectTypesDialog == null) {
            // The two options are built once with the dialog, and the listener maps the chosen
            // index back into this list; index 1, for example, sets sexId to "2" and the label to
            // "女".
            final List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse obj1 = new StrTypesResponse();
            obj1.name = "男";
            obj1.id = "1";
            list.add(obj1);
            StrTypesResponse obj2 = new StrTypesResponse();
            obj2.name = "女";
            obj2.id = "2";
            list.add(obj2);

            selectTypesDialog = new SelectStrTypesDialog(this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int index) {
                    StrTypesResponse obj = list.get(index);
                    sexId = obj.id;
                    tvSex.setText(obj.name);
                }
            });
        }
        selectTypesDialog.show();
    }

    private void showSelectDateDialog() {
        // The chosen date string goes straight into tvTime, which both submit paths read and send
        // as work_time.
        if (selectDateDialog == null) {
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
     * Converts the selected method id into the server's pay_way code: "2" becomes "4", and every
     * other id is sent unchanged, so "5" stays "5". goONPay reads the same codes back, with 4
     * meaning WeChat and 5 meaning Alipay.
     */
    private String getPayWay() {
        if (payType.equals("2")) { // 微信
            return "4";
        }
        return payType;
    }

    private String getPayment() {
        if (payType.equals("5")) { // 支付宝
            return "3";
        }
        return payType;
    }

    private void payZFHAuth() {
        // The same checks run again in submitZFHAuth. Running them here first stops an order from
        // being created for a form that would later be rejected.
        String name = etName.getText().toString();
        if (Utils.isEmpty(name)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请输入咨询师姓名");
            return;
        }
        if (Utils.isEmpty(sexId)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请选择性别");
            return;
        }
        String phone = etPhone.getText().toString();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请输入联系电话");
            return;
        }
        String email = etEmail.getText().toString();
        String sfzID = etID.getText().toString();
        if (Utils.isEmpty(sfzID)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请输入身份证号码");
            return;
        }
        // Only lengths 15 and 18 pass; an ID of 17 characters, for example, is rejected here
        // without any check of its content.
        if (sfzID.length() != 15 && sfzID.length() != 18) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请输入有效的身份证号码");
            return;
        }
        if (Utils.isEmpty(fontStr)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请上传身份证正面");
            return;
        }
        if (Utils.isEmpty(behindStr)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请上传身份证背面");
            return;
        }
        String time = tvTime.getText().toString();
        if (Utils.isEmpty(time)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请选择从业时间");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("pay_way", getPayWay());
        params.put("total_price", "");
        params.put("union_id", unionId);
        // Asks the server to create the payment order; the reply carries either WeChat fields or
        // an Alipay order string in body.
        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/union/getOrderPayLeader", params, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse obj, String describe) {
                // The SDK is chosen from payType as it stands when the reply arrives; the WeChat
                // result comes back through onResume and the Alipay result through mHandler.
                if (payType.equals("2")) {
                    wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                } else if (payType.equals("5")) {
                    payV2(obj.body);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Two code 500 replies are recognised by their exact message text: an already
                // bought qualification skips payment and submits at once, and a pending unpaid
                // order is read from data and resumed through goONPay.
                if (code == 500 && describe.equals("已经购买该认证资格")) {
                    // 已购买认证资格，直接提交
                    submitZFHAuth();
                } else if (code == 500 && describe.equals("您有待支付的资格认证订单")) {
                    // 存在待支付订单，继续支付
                    OrderDetailsResponse order = new Gson().fromJson(data.toString(), OrderDetailsResponse.class);
                    goONPay(order);
                } else {
                    Utils.showToast(ApplyNewMediaHHRActivity.this, describe);
                }
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ApplyNewMediaHHRActivity.this, "网络开小差啦"));
    }

    /**
     * Resumes a pending order by its sn. The request type is "1" when the stored pay_way is 4 and
     * "5" otherwise, and the reply is dispatched on the order's own pay_way rather than the
     * current payType, so the order is paid with the method it was created with.
     */
    private void goONPay(final OrderDetailsResponse order) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order.sn);
        params.put("type", order.pay_way == 4 ? "1" : "5");
        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/Recharge/orderPay", params, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse obj, String describe) {
                // Each branch needs its own key field to be non-empty; a reply that lacks it for
                // that pay_way falls to the error toast asking the user to contact support or
                // cancel the order and order again.
                if (order.pay_way == 5 && !Utils.isEmpty(obj.body)) {
                    payV2(obj.body);
                } else if (order.pay_way == 4 && !Utils.isEmpty(obj.appId)) {
                    wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr,
                            obj.timeStamp, obj.sign, obj.signType);
                } else {
                    Utils.showToast(ApplyNewMediaHHRActivity.this, "支付参数错误，请联系客服或取消订单重新下单");
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ApplyNewMediaHHRActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ApplyNewMediaHHRActivity.this, "网络开小差啦"));
    }

    /**
     * Copies the server-signed fields into a WeChat PayReq and sends it through api; packageValue
     * is the fixed "Sign=WXPay" that WeChat app payments use. Nothing returns here, and completion
     * is picked up in onResume from the Const flags.
     */
    private void wechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String signType) {
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.packageValue = "Sign=WXPay";
        request.sign = sign;
        api.sendReq(request);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can update
     * views and start the submit request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult;
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the result map that PayTask.payV2 returned on the payment thread.
                    payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Utils.showToast(ApplyNewMediaHHRActivity.this, "支付成功");
                        // Only status "9000" submits the form; any other status shows the failure
                        // toast and leaves the form as it is.
                        submitZFHAuth();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Utils.showToast(ApplyNewMediaHHRActivity.this, "支付失败");
                    }
                    break;
            }
        }
    };

    /**
     * 支付宝支付业务
     *
     * @param orderInfo
     */
    public void payV2(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands
        // its result map to mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ApplyNewMediaHHRActivity.this);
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
     * Called after a successful payment, from onResume or mHandler, or when the server reports the
     * qualification already bought. It validates the fields again because they are read fresh from
     * the views at that moment.
     */
    private void submitZFHAuth() {
        String name = etName.getText().toString();
        if (Utils.isEmpty(name)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请输入咨询师姓名");
            return;
        }
        if (Utils.isEmpty(sexId)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请选择性别");
            return;
        }
        String phone = etPhone.getText().toString();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请输入联系电话");
            return;
        }
        String email = etEmail.getText().toString();
        String sfzID = etID.getText().toString();
        if (Utils.isEmpty(sfzID)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请输入身份证号码");
            return;
        }
        if (sfzID.length() != 15 && sfzID.length() != 18) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请输入有效的身份证号码");
            return;
        }
        if (Utils.isEmpty(fontStr)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请上传身份证正面");
            return;
        }
        if (Utils.isEmpty(behindStr)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请上传身份证背面");
            return;
        }
        String time = tvTime.getText().toString();
        if (Utils.isEmpty(time)) {
            Utils.showToast(ApplyNewMediaHHRActivity.this, "请选择从业时间");
            return;
        }

        // Sends the form with type fixed at "20" and the stored user id as consult_id; the ID
        // images go as the uploaded URLs, not as files.
        Map<String, String> params = new HashMap<>();
        params.put("consult_name", name);
        params.put("gender", sexId);
        params.put("consult_tel", phone);
        params.put("email", email);
        params.put("card_f_img", fontStr);
        params.put("card_b_img", behindStr);
        params.put("idcard", sfzID);
        params.put("work_time", time);
        params.put("type", "20");
        params.put("consult_id", preferences.getUserId());
        params.put("drainage_matchmaker", tgyStr);
        params.put("union_id", unionId);

        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/consult/openZfh", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Intent intent = new Intent(ApplyNewMediaHHRActivity.this, CheckingActivity.class);
                // Request code 0 links this to onActivityResult, which finishes this screen with
                // RESULT_OK once CheckingActivity returns RESULT_OK.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ApplyNewMediaHHRActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ApplyNewMediaHHRActivity.this, "网络开小差啦"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_zxs_auth_submit:
                payZFHAuth();
                break;
            case R.id.iv_zxs_auth_front:
                // typeStr is set before any dialog opens so the later upload reply knows which
                // side it belongs to.
                typeStr = "font";
                // Without the permissions, an explanation dialog is shown first and its confirm
                // button starts the request; with them, requestPermissions still runs and goes
                // straight to the photo dialog.
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.iv_zxs_auth_behind:
                typeStr = "behind";
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.layout_zxs_auth_sex:
                showSelectTypeDialog();
                break;
            case R.id.layout_zxs_auth_time:
                showSelectDateDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Passes the CheckingActivity result up to this activity's caller and closes the form.
            if (requestCode == 0) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                List<LocalMedia> obj = PictureSelector.obtainMultipleResult(data);
                if (obj != null && obj.size() > 0) {
                    // Each picked item shows a fresh loading dialog, stores its real path and
                    // starts an upload; the dialog is closed by the upload callbacks, or here if
                    // starting the upload throws.
                    for (LocalMedia media : obj) {
                        try {
                            ld = new LoadingDialog(ApplyNewMediaHHRActivity.this);
                            ld.setInterceptBack(true);
                            ld.setLoadingText("加载中...");
                            ld.setLoadStyle(0);
                            ld.show();
                            filePathForUpload = media.getRealPath();
                            upload();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(ApplyNewMediaHHRActivity.this, "上传文件失败");
                        }
                    }
                }
            }
        }
    }

    private void upload() {
        // Sends the file as a multipart form part named "file" and enqueues the call, so both
        // callbacks run on an OkHttp worker thread, not the main thread.
        File mFile = new File(filePathForUpload);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", mFile.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), mFile)).build();
        Request request = new Request.Builder().url("https://app-server.example/api/common/upload").post(requestBody).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    // Dialog and toast work must happen on the UI thread, so failure handling is
                    // posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(ApplyNewMediaHHRActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(ApplyNewMediaHHRActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string on the worker thread, since string() does I/O, and
                // only the finished text is passed to the UI thread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ld != null) {
                                ld.close();
                            }
                            // An empty body is treated as a failed upload.
                            if (!Utils.isEmpty(result)) {
                                JSONObject obj = new JSONObject(result);
                                int code = obj.getInt("code");
                                // Code 1 means success, and data.fullurl is stored under the side
                                // named by typeStr and shown in that side's image view; any other
                                // code shows the server's msg, or a default text when msg is
                                // empty.
                                if (code == 1) {
                                    JSONObject dataObj = obj.getJSONObject("data");
                                    UploadResponse uploadResponse = new Gson().fromJson(dataObj.toString(), UploadResponse.class);
                                    switch (typeStr) {
                                        case "font":
                                            fontStr = uploadResponse.fullurl;
                                            Utils.showImage(ApplyNewMediaHHRActivity.this, fontStr, R.drawable.no_banner, ivFront);
                                            break;
                                        case "behind":
                                            behindStr = uploadResponse.fullurl;
                                            Utils.showImage(ApplyNewMediaHHRActivity.this, behindStr, R.drawable.no_banner, ivBehind);
                                            break;
                                    }
                                } else {
                                    String msg = obj.getString("msg");
                                    if (Utils.isEmpty(msg)) {
                                        msg = "上传文件失败";
                                    }
                                    Utils.showToast(ApplyNewMediaHHRActivity.this, msg);
                                }
                            } else {
                                Utils.showToast(ApplyNewMediaHHRActivity.this, "上传文件失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(ApplyNewMediaHHRActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Explains why camera and storage access are needed before the system prompt appears. The
     * dialog is built once, and only the confirm choice (isCancel false) goes on to
     * requestPermissions; cancel just closes it.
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
}
