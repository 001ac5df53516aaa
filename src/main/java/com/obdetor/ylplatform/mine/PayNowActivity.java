/*
 * Confirms a membership purchase and pays for it through Alipay. Pressing submit posts the token
 * together with the money and name from the launching intent, and the server answers with order
 * info. payV2 runs the blocking Alipay SDK call on a worker thread, stores the raw result in
 * payResult and posts it to mHandler on the main thread. On a success status the handler calls
 * payDone, which reads that stored field, extracts the trade response, reports it to the server
 * and closes the screen once the server accepts it. A WeChat API is registered at start-up, but
 * getPayInfo answers payWay "1" with a not-yet-available toast.
 */
package com.obdetor.ylplatform.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.PayInfoResponse;
import com.obdetor.ylplatform.tools.PayResult;
import com.obdetor.ylplatform.tools.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 确认支付页面
 */
public class PayNowActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * what value of the messages posted by payV2; mHandler reacts to no other code.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Ties the permission request in requestPermission to its answer in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1002;
    private IWXAPI api;
    /**
     * Chosen payment method. It starts as "0" (Alipay), so submitting without touching the radio
     * group still pays through Alipay.
     */
    private String payWay = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_now);
        initView();
        requestPermission();
    }

    private void initView() {
        setTitles("会员支付");
        // The WeChat API is created and registered with the app id from Const before any request
        // can be sent through it.
        api = WXAPIFactory.createWXAPI(this, Const.wxid);
        api.registerApp(Const.wxid);
        TextView tv = findViewById(R.id.tv_pay_now_level);
        // Name and price are joined with no separator, and a missing extra appears as the text
        // "null".
        tv.setText(getIntent().getStringExtra("name") + getIntent().getStringExtra("price"));
        RadioGroup rg = findViewById(R.id.rg_pay_now);
        rg.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_pay_now_submit).setOnClickListener(this);
    }

    // 请求相关权限
    private void requestPermission() {
        // Both permissions are requested together if either one is missing. When both are already
        // granted nothing is asked, and no result callback follows.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
        }
    }

    // 请求权限返回处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // An empty result array arrives when the request is interrupted, and it is reported as
            // a rejection.
            if (grantResults.length == 0) {
                Utils.showToast(this, getString(R.string.permission_rejected));
            } else {
                // A single denied entry is enough to report rejection and stop; the granted toast
                // appears only if every entry was granted.
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        Utils.showToast(this, getString(R.string.permission_rejected));
                        return;
                    }
                }
                Utils.showToast(this, getString(R.string.permission_granted));
            }
        }
     }

    /**
     * Latest raw Alipay result. It is written on the payment thread before the message is sent and
     * read by payDone on the main thread. It is null until a payment has returned.
     */
    private Map<String, String> payResult;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the toasts and payDone below run on the UI thread. The local payResult
     * inside it shadows this field; payDone still reads the field.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(PayNowActivity.this, "支付成功");
                        payDone();
                    } else {
                        Utils.showToast(PayNowActivity.this, "支付失败");
                    }
                    break;
                }
            }
        }
    };

    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayNowActivity.this);
                // payV2 blocks until the user finishes in Alipay, which is why this whole runnable
                // runs on its own thread rather than on the UI thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
               // The field is set before the message is sent, so payDone finds the same map when
               // the handler calls it.
               payResult = result;
                Log.i("msp", result.toString());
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

    public void payDone() {
        try {
            // Returns without reporting anything if no payment result has been stored yet.
            if (payResult == null){
                return;
            }
            String i = payResult.get("result");
            // The "result" entry is itself a JSON string. Its "alipay_trade_app_pay_response"
            // object supplies the "msg" sent as status and the "out_trade_no" sent as order_sn. A
            // parse error is caught at the end, and then nothing is reported.
            JSONObject jsonObject = new JSONObject(i);
            JSONObject object=jsonObject.getJSONObject("alipay_trade_app_pay_response");
            Map<String, String> map = new HashMap<>();
            map.put("status", object.getString("msg"));
            map.put("money_type", getIntent().getStringExtra("money_type"));
            map.put("order_sn", object.getString("out_trade_no"));
            map.put("type", getIntent().getStringExtra("type"));
            map.put("token", preferences.getToken());
            AsynHttpRequest.httpPost(true, this,
                    "https://www.platform-api.example/mapi/index.php?act=pay_info&act_2=index", map,
                    new JsonHttpRepSuccessListener<String>() {
                @Override
                public void onRequestSuccess(String s, String describe) {
                    try {
                        // The screen closes only when the server accepts the report; otherwise it
                        // stays open and shows no message.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onRequestFail(String data, String describe) { }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                    Map<String, String> httpHeaders) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信支付
     */
    private void wechatPay(String partnerId, String prepayId, String nonceStr, String timeStamp,
                           String sign) {
        PayReq request = new PayReq();
        request.appId = Const.wxid;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        // Fixed package value that the WeChat pay request format expects alongside the signed
        // fields.
        request.packageValue = "Sign=WXPay";
        request.sign = sign;
        request.extData = "app data"; // 附加数据（自定义）
        api.sendReq(request);
    }

    // 获取支付签名信息，并发起支付请求
    public void getPayInfo() {
        if (Utils.isEmpty(payWay)) {
            Utils.showToast(this, "请选择支付方式");
        } else {
            if (payWay.equals("1")) {
                Utils.showToast(this, "尚未开通微信支付，敬请期待");
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("token", preferences.getToken());
                map.put("money", getIntent().getStringExtra("money"));
                map.put("name", getIntent().getStringExtra("name"));
                AsynHttpRequest.httpPost(true, this,
                        "https://www.platform-api.example/mapi/index.php?act=money&act_2=index", map,
                        new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String s, String describe) {
                        try {
                            // The info field of the response is the signed order string passed
                            // straight to payV2. A parse failure is only logged, so the user sees
                            // no message.
                            PayInfoResponse response = new Gson().fromJson(s, PayInfoResponse.class);
                            payV2(response.info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        // Shows the server's own description of why the order could not be
                        // created.
                        Utils.showToast(PayNowActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(PayNowActivity.this, "请求失败或解析数据错误");
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the submit button is handled here; other clicks go only to the base class.
        switch (v.getId()) {
            case R.id.btn_pay_now_submit:
                getPayInfo();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the Alipay button changes payWay; any other checked id leaves the previous value in
        // place.
        switch (checkedId) {
            case R.id.rb_pay_now_alipay:
                payWay = "0";
                break;
        }
    }
}
