/*
 * Collects a union partner's certification form, takes payment for it, and then posts the form to
 * the server. On create it starts three independent requests: user info (which can supply unionId
 * and then loads the fee shown on the submit button), consult details that prefill name, gender,
 * phone and email, and the list of pay methods shown as single-choice rows. Submit validates the
 * form and asks for a pay order, and the reply starts a WeChat or Alipay payment. Payment success
 * calls submitZFHAuth: Alipay reports back through mHandler, and WeChat through the static Const
 * flags read in onResume. ID photos go through a permission prompt, a picture dialog and
 * onActivityResult, then an OkHttp upload whose returned URL fills fontStr or behindStr according
 * to typeStr.
 */
package com.obdetor.ylplatform.union;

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
import com.obdetor.ylplatform.me.CheckingActivity;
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

/**
 * Clicks from every registered view arrive in the single onClick override, so each clickable view
 * here passes this activity as its listener.
 */
public class UnionSQZFHAuthActivity extends BaseActivity {
    /**
     * Created and registered in initViews; wechatPay sends each PayReq through it.
     */
    private IWXAPI api;

    private Button btnSubmit;
    private EditText etName, etPhone, etID, etEmail;
    private TextView tvSex, tvTime;
    /**
     * Container for the pay-method rows; getPayType inflates one row per method and adds it here.
     */
    private LinearLayout radioGroup;
    private ImageView ivFront, ivBehind;

    private SelectStrTypesDialog selectTypesDialog;
    private SelectDateDialog selectDateDialog;
    private ConfirmDialog cd;
    private LoadingDialog ld;

    private List<HomeTypeResponse> typeList;
    /**
     * Pay methods kept from the server list, in display order; the tag on each row's CheckBox is
     * an index into this list.
     */
    private List<PayTypeResponse> listWay;
    /**
     * Parallel to listWay: entry i is the CheckBox of row i, and the selection handlers walk it to
     * keep only one box checked.
     */
    private List<CheckBox> listCheckBox;
    /**
     * RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so the full-width, wrap-height
     * params can be stored in this field.
     */
    private LinearLayout.LayoutParams layoutParams;

    /**
     * fontStr and behindStr hold the URLs of uploaded ID images and stay empty until an upload
     * succeeds; typeStr ("font" or "behind") picks which one the next upload fills; sexId is "1"
     * or "2".
     */
    private String pWellId11, pWellName11, wellId11, typeStr, filePathForUpload, fontStr, behindStr, sexId,
            unionId;

    /**
     * Sent as drainage_matchmaker on submission; nothing in this class changes it from "0".
     */
    private String tgyStr = "0";

    private UserInfoResponse obj;

    /**
     * Id of the selected pay method. It stays empty until getPayType selects the first row, and
     * getPayWay maps it for the order request.
     */
    private String payType = "";

    /**
     * Needed before the picture dialog opens; onClick checks them and requestPermissions asks for
     * them.
     */
    private final String[] PERMISSION_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Built during activity construction on the main thread, so a Handler with no explicit Looper
     * runs handleMessage there; the Alipay worker thread posts its result here so toasts and
     * submission happen on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2 in payV2's worker thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(UnionSQZFHAuthActivity.this, "支付成功");
                        // Submission revalidates the form, so it can still stop with a toast if a
                        // field was cleared while the payment was in progress.
                        submitZFHAuth();
                    } else {
                        Utils.showToast(UnionSQZFHAuthActivity.this, "支付失败");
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
        // Adds this screen to the app-wide activity list kept by App.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_sqzfh_auth);
        initViews();
        // The three requests run asynchronously in any order; only getUnionInfo depends on
        // another, so it is started from getUserInfo's success callback.
        getUserInfo();
        getTeacherDetails();
        getPayType();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are static and shared with other code. Clearing them before submitting means
        // a later return to this screen submits again only if they have been set again.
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
        // May be null when the caller passes no extra; getUserInfo then falls back to the user's
        // own union_id.
        unionId = getIntent().getStringExtra("unionId");
        // The same app id is used to create the API object and to register it.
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
        layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts the current unionId and puts the returned upgrade fee into the submit button's label.
     * It runs only after user info has loaded, so unionId has been filled from either the Intent
     * or the user record.
     */
    public void getUnionInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("id", unionId);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/union/unionInfo", map,
                UnionInfoResponse.class, new JsonHttpRepSuccessListener<UnionInfoResponse>() {

                    @Override
                    public void onRequestSuccess(UnionInfoResponse obj, String describe) {
                        // The amount is display only; payZFHAuth sends an empty total_price rather
                        // than this value.
                        btnSubmit.setText("支付金额：￥" + obj.normal_matchmaker_upgrade_recharge_money);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(UnionSQZFHAuthActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(UnionSQZFHAuthActivity.this, "网络开小差啦"));
    }


    /**
     * Stores the user record and, when no unionId came with the Intent, uses the record's union_id
     * before loading the union fee.
     */
    private void getUserInfo() {
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", new HashMap<>(),
                UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        UnionSQZFHAuthActivity.this.obj = obj;
                        // An id passed in the Intent takes priority; the user's own union_id is
                        // used only when that is empty.
                        if (Utils.isEmpty(unionId))
                            unionId = obj.union_id;
                        getUnionInfo();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(UnionSQZFHAuthActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(UnionSQZFHAuthActivity.this, "网络开小差啦"));
    }

    /**
     * Parses each JSON entry into a PayTypeResponse, keeps every entry whose id is not "1", and
     * inflates one selectable row per kept entry with logo, name and CheckBox. The first row
     * starts checked and supplies the default payType.
     */
    private void getPayType() {
        AsynHttpRequest.httpGet(this, "https://platform.example/api/pay/paylist",
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray array, String describe) {
                        try {
                            int len = array.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject object = array.getJSONObject(i);
                                Gson gson = new Gson();
                                PayTypeResponse response = gson.fromJson(object.toString(), PayTypeResponse.class);
                                // Leaving out id "1" here means listWay indexes and the CheckBox
                                // tags refer only to kept methods.
                                if (!response.id.equals("1")) {
                                    listWay.add(response);
                                }
                            }
                            int count = listWay.size();
                            for (int i = 0; i < count; i++) {
                                PayTypeResponse response = listWay.get(i);
                                View view = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                                ImageView image = view.findViewById(R.id.iv_pay_logo);
                                // An empty logo falls back to the local wallet icon; otherwise the
                                // URL is loaded with no_banner as placeholder.
                                if (Utils.isEmpty(response.logo))
                                    image.setImageResource(R.drawable.wallet_pay);
                                else
                                    Utils.showImage(UnionSQZFHAuthActivity.this, response.logo,
                                            R.drawable.no_banner, image);
                                ((TextView) view.findViewById(R.id.tv_pay_text)).setText(response.name);
                                ((TextView) view.findViewById(R.id.tv_pay_left))
                                        .setText(response.id.equals("1") ? "当前余额：￥0.0" : "");
                                CheckBox cb = view.findViewById(R.id.cb_pay_selector);
                                // The tag stores the row index so the click handlers can map a box
                                // back to its listWay entry.
                                cb.setTag(i);
                                // Only row 0 starts checked, matching the default payType chosen
                                // after the loop.
                                cb.setChecked(i == 0);
                                listCheckBox.add(cb);
                                // Tapping anywhere on the row runs an exclusive selection: the
                                // row's box is checked, every other box is cleared, and payType
                                // takes that method's id. Example: kept ids "2", "5", a tap on row
                                // 1 sets payType to "5".
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CheckBox check = v.findViewById(R.id.cb_pay_selector);
                                        for (CheckBox checkBox : listCheckBox) {
                                            if (checkBox == check) {
                                                checkBox.setChecked(true);
                                                int index = (int) checkBox.getTag();
                                                payType = listWay.get(index).id;
                                            } else {
                                                checkBox.setChecked(false);
                                            }
                                        }
                                    }
                                });
                                // A CheckBox toggles itself before this listener runs; setting the
                                // tapped box checked again keeps a second tap from leaving the
                                // selected row unchecked.
                                cb.setOnClickListener(new View.OnClickListener() {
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
                                view.setLayoutParams(layoutParams);
                                radioGroup.addView(view);
                            }
                            // With no kept methods payType stays empty, and payZFHAuth's success
                            // branch then starts no payment.
                            if (!listWay.isEmpty()) {
                                payType = listWay.get(0).id;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(UnionSQZFHAuthActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(UnionSQZFHAuthActivity.this, "网络开小差啦"));
    }

    /**
     * Looks up consult details for the current user id and prefills name, gender, phone and email,
     * so the user only needs to add the rest.
     */
    private void getTeacherDetails() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/consultDetail", map,
                TeacherDetailsResponse.class, new JsonHttpRepSuccessListener<TeacherDetailsResponse>() {

                    @Override
                    public void onRequestSuccess(TeacherDetailsResponse obj, String describe) {
                        etName.setText(obj.consult_name);
                        // Gender codes 1 and 2 are the same ids offered by the gender picker. Any
                        // other code shows a blank label and leaves sexId unset.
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

                    // Failure shows nothing and leaves the fields for the user to fill in by hand.
                    @Override
                    public void onRequestFail(int code, Object data, String describe) {

                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(UnionSQZFHAuthActivity.this, "网络开小差啦"));
    }

    /**
     * Asks for all of PERMISSION_CAMERA. Only a full grant opens the picture dialog; a partial
     * grant only shows a toast, and a permanent denial also opens the app's permission settings.
     */
    private void requestPermissions() {
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (!isAll) {
                            Utils.showToast(UnionSQZFHAuthActivity.this, "获取部分权限成功，但部分权限未正常授予");
                        } else {
                            showPhotoDialog();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            Utils.showToast(UnionSQZFHAuthActivity.this, "被永久拒绝授权，请手动授予权限");
                            XXPermissions.gotoPermissionSettings(UnionSQZFHAuthActivity.this, true);
                        } else {
                            Utils.showToast(UnionSQZFHAuthActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    private SelectPictureDialog selectPictureDialog;

    /**
     * The dialog is created on first use and reused afterwards.
     */
    private void showPhotoDialog() {
        if (selectPictureDialog == null)
            selectPictureDialog = new SelectPictureDialog(this);
        selectPictureDialog.show();
    }

    /**
     * Builds the two-item gender list once; its ids "1" and "2" are the same codes
     * getTeacherDetails accepts, so both paths give sexId the same values.
     */
    private void showSelectTypeDialog() {
        if (selectTypesDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse response;

            response = new StrTypesResponse();
            response.name = "男";
            response.id = "1";
            list.add(response);

            response = new StrTypesResponse();
            response.name = "女";
            response.id = "2";
            list.add(response);

            selectTypesDialog = new SelectStrTypesDialog(this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int item) {
                    // item is an index into the list captured when the dialog was built.
                    StrTypesResponse response = list.get(item);
                    sexId = response.id;
                    tvSex.setText(response.name);
                }
            });
        }
        selectTypesDialog.show();
    }

    /**
     * The chosen date is written into tvTime, whose text is read back as work_time; an empty label
     * fails validation.
     */
    private void showSelectDateDialog() {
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
     * Maps payType to the pay_way code for the order request: "2" becomes "4", and any other id
     * passes through unchanged. Example: payType "5" gives pay_way "5".
     */
    private String getPayWay() {
        if (payType.equals("2")) {
            return "4";
        } else {
            return payType;
        }
    }

    /**
     * Maps payType "5" to "3" and returns any other id unchanged.
     */
    private String getPayment() {
        if (payType.equals("5")) {
            return "3";
        } else {
            return payType;
        }
    }

    /**
     * Runs the same checks as submitZFHAuth before any order is made, so payment never starts for
     * a form that would then fail. It then asks for a pay order and starts WeChat for payType "2"
     * or Alipay for "5".
     */
    private void payZFHAuth() {
        if (Utils.isEmpty(etName.getText().toString())) {
            Utils.showToast(this, "请输入咨询师姓名");
            return;
        }
        if (Utils.isEmpty(sexId)) {
            Utils.showToast(this, "请选择性别");
            return;
        }
        if (Utils.isEmpty(etPhone.getText().toString())) {
            Utils.showToast(this, "请输入联系电话");
            return;
        }
        String email = etEmail.getText().toString();
        String idCard = etID.getText().toString();
        if (Utils.isEmpty(idCard)) {
            Utils.showToast(this, "请输入身份证号码");
            return;
        }
        // The ID number must be 15 or 18 characters long. Email is optional and is not checked.
        if (idCard.length() != 15 && idCard.length() != 18) {
            Utils.showToast(this, "请输入有效的身份证号码");
            return;
        }
        // fontStr and behindStr are set only by a successful upload, so these checks require both
        // ID images to be on the server.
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
        map.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(UnionSQZFHAuthActivity.this, "https://platform.example/api/union/getOrderPayLeader", map,
                PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
                    @Override
                    public void onRequestSuccess(PayInfoResponse obj, String describe) {
                        // Branches on the raw payType, not on the mapped pay_way; for any other id
                        // the order reply starts no payment.
                        if (payType.equals("2")) {
                            wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                        } else if (payType.equals("5")) {
                            payV2(obj.body);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // Two server messages are matched by exact text with code 500. "Already
                        // bought" skips payment and submits the form; "pending order" parses data
                        // as that order and resumes its payment through goONPay.
                        if (code == 500 && describe.equals("已经购买该认证资格")) {
                            submitZFHAuth();
                        } else if (code == 500 && describe.equals("您有待支付的资格认证订单")) {
                            OrderDetailsResponse response = new Gson().fromJson(data.toString(), OrderDetailsResponse.class);
                            goONPay(response);
                        } else {
                            Utils.showToast(UnionSQZFHAuthActivity.this, describe);
                        }
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(UnionSQZFHAuthActivity.this, "网络开小差啦"));
    }

    /**
     * Resumes payment of an existing order. Its pay_way picks the request type ("1" for 4, "5" for
     * anything else), and the reply must carry the matching fields: pay_way 4 needs appId for
     * WeChat, pay_way 5 needs body for Alipay. Any other combination shows a toast. pay_way 4 is
     * what getPayWay sends for payType "2", which payZFHAuth pays through WeChat.
     */
    private void goONPay(OrderDetailsResponse order) {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", order.sn);
        map.put("type", order.pay_way == 4 ? "1" : "5");
        AsynHttpRequest.httpPostMAP(UnionSQZFHAuthActivity.this, "https://platform.example/api/Recharge/orderPay", map,
                PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
                    @Override
                    public void onRequestSuccess(PayInfoResponse obj, String describe) {
                        if (order.pay_way == 5 && !Utils.isEmpty(obj.body)) {
                            payV2(obj.body);
                        } else if (order.pay_way == 4 && !Utils.isEmpty(obj.appId)) {
                            wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                        } else {
                            Utils.showToast(UnionSQZFHAuthActivity.this, "支付参数错误，请联系客服或取消订单重新下单");
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(UnionSQZFHAuthActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(UnionSQZFHAuthActivity.this, "网络开小差啦"));
    }

    /**
     * Copies the server's signed fields into a PayReq, with the fixed package value the WeChat
     * app-pay request uses, and hands it to the WeChat app. This class learns the outcome only
     * through the Const flags read in onResume.
     */
    private void wechatPay(String appId, String partnerid, String prepayid, String noncestr, String timeStamp, String sign, String signType) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * 支付宝支付业务
     */
    public void payV2(final String payParams) {
        // PayTask.payV2 blocks until the user finishes in Alipay, so it runs on a new thread
        // instead of the UI thread; true asks the SDK to show its own loading indicator.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                String orderInfo = payParams;
                PayTask alipay = new PayTask(UnionSQZFHAuthActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result map to mHandler, which handles it on the main thread.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Revalidates every field because it is also reached from payment callbacks and the "already
     * bought" reply, after the user may have edited the form. It then posts the form with fixed
     * type "20" and the current user id as consult_id; on success it opens CheckingActivity with
     * request code 0.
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
        String idCard = etID.getText().toString();
        if (Utils.isEmpty(idCard)) {
            Utils.showToast(this, "请输入身份证号码");
            return;
        }
        if (idCard.length() != 15 && idCard.length() != 18) {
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
        // Email is optional; an empty string is sent as is.
        map.put("email", email);
        map.put("card_f_img", fontStr);
        map.put("card_b_img", behindStr);
        map.put("idcard", idCard);
        map.put("work_time", time);
        map.put("type", "20");
        map.put("consult_id", preferences.getUserId());
        map.put("drainage_matchmaker", tgyStr);
        map.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/openZfh", map, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        // Request code 0 is matched in onActivityResult, which passes RESULT_OK
                        // back to this screen's caller and closes it.
                        startActivityForResult(new Intent(UnionSQZFHAuthActivity.this, CheckingActivity.class), 0);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(UnionSQZFHAuthActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(UnionSQZFHAuthActivity.this, "网络开小差啦"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both the CheckingActivity and picture
        // requests.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    if (null != images && images.size() > 0) {
                        // Each picked file gets its own loading dialog and upload. upload() reads
                        // filePathForUpload while building its request, so each path is used
                        // before the next item overwrites it, and ld ends up pointing at the last
                        // dialog shown.
                        for (LocalMedia media : images) {
                            try {
                                ld = new LoadingDialog(UnionSQZFHAuthActivity.this);
                                ld.setInterceptBack(true).setLoadingText("加载中...")
                                        .setLoadStyle(0);
                                ld.show();
                                filePathForUpload = media.getRealPath();
                                upload();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ld != null) {
                                    ld.close();
                                }
                                Utils.showToast(UnionSQZFHAuthActivity.this, "上传文件失败");
                            }
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Posts the file as multipart field "file" and handles the reply on the UI thread. A JSON code
     * of 1 stores data.fullurl into fontStr or behindStr and shows it in the matching ImageView;
     * other codes show the server msg, or a default text when msg is empty.
     */
    private void upload() {
        File file = new File(filePathForUpload);
        // 创建OkHttpClient对象
        OkHttpClient client = new OkHttpClient();
        // 创建MultipartBody对象
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file)).build();
        // 创建Request对象
        Request request = new Request.Builder()
                .url("https://platform.example/api/common/upload")
                .post(requestBody)
                .build();
        // 发送请求
        Call call = client.newCall(request);
        // enqueue runs the call off the main thread, and both callbacks arrive on an OkHttp
        // thread, which is why UI work goes through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(UnionSQZFHAuthActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(UnionSQZFHAuthActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread; string() consumes it, so it is read
                // only this once and the text is captured for the UI runnable.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ld != null) {
                                ld.close();
                            }
                            if (!Utils.isEmpty(result)) {
                                JSONObject object = new JSONObject(result);
                                if (object.getInt("code") == 1) {
                                    object = object.getJSONObject("data");
                                    UploadResponse response = new Gson().fromJson(object.toString(), UploadResponse.class);
                                    // typeStr is read when the reply arrives, so it reflects the
                                    // side the user tapped last.
                                    switch (typeStr) {
                                        case "font":
                                            fontStr = response.fullurl;
                                            Utils.showImage(UnionSQZFHAuthActivity.this, fontStr, R.drawable.no_banner, ivFront);
                                            break;
                                        case "behind":
                                            behindStr = response.fullurl;
                                            Utils.showImage(UnionSQZFHAuthActivity.this, behindStr, R.drawable.no_banner, ivBehind);
                                            break;
                                    }
                                } else {
                                    // getString throws JSONException when "msg" is absent, which
                                    // the catch below turns into the generic failure toast.
                                    String msg = object.getString("msg");
                                    if (Utils.isEmpty(msg)) {
                                        msg = "上传文件失败";
                                    }
                                    Utils.showToast(UnionSQZFHAuthActivity.this, msg);
                                }
                            } else {
                                Utils.showToast(UnionSQZFHAuthActivity.this, "上传文件失败");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(UnionSQZFHAuthActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows an explanation before the system permission prompt; confirming (isCancel false) goes
     * on to requestPermissions, and cancelling does nothing.
     */
    private void showCD() {
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示",
                    "为了正常地使用上传图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能",
                    "取消", "确定");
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
    public void onClick(View v) {
        super.onClick(v);
        // Submit starts the payment flow, not the submission; the form is posted only after
        // payment succeeds or the server reports the qualification is already bought.
        switch (v.getId()) {
            case R.id.btn_zxs_auth_submit:
                payZFHAuth();
                break;
            case R.id.iv_zxs_auth_front:
                // typeStr must be set before the permission and picture flow so the later upload
                // knows which ID side it fills.
                typeStr = "font";
                // Without the permissions the explanation dialog comes first; when they are
                // already held, requestPermissions still runs and opens the picture dialog once
                // all are granted.
                if (!XXPermissions.isHasPermission(UnionSQZFHAuthActivity.this, PERMISSION_CAMERA))
                    showCD();
                else
                    requestPermissions();
                break;

            case R.id.iv_zxs_auth_behind:
                typeStr = "behind";
                if (!XXPermissions.isHasPermission(UnionSQZFHAuthActivity.this, PERMISSION_CAMERA))
                    showCD();
                else
                    requestPermissions();
                break;

            case R.id.layout_zxs_auth_sex:   //性别
                showSelectTypeDialog();
                break;
            case R.id.layout_zxs_auth_time:   //从业时间
                showSelectDateDialog();
                break;
            default:
                break;
        }
    }

}
