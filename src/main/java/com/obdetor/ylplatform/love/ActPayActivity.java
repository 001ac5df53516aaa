/*
 * Shows one offline activity passed in by the launching screen and lets the user pay to join it
 * with the wallet, WeChat or Alipay. onCreate fills the header from the intent, then requests the
 * user's role and wallet balance, and only after that succeeds loads the payment methods as a
 * radio-like list of rows. Submitting posts an order whose fields are derived from the selected
 * method id, then branches on that id to finish at once, launch WeChat, or run Alipay on a worker
 * thread. Success leaves with RESULT_OK, whether it comes from the wallet response, the Alipay
 * handler, or static flags checked in onResume.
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
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.me.WalletActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.ActivityListResponse;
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

public class ActPayActivity extends BaseActivity {
    /**
     * Id of the selected payment method as sent by the server; null until the payment list loads
     * with at least one entry.
     */
    private String payType;
    private LinearLayout layoutPay;
    private LinearLayout.LayoutParams layoutParams;
    private ConfirmDialog confirmDialog,confirmDialogRole;
    private TextView tvRule;
    private List<PayTypeResponse> list;
    /**
     * Kept parallel to list, so a checkbox's tag is also the index of its method in list.
     */
    private List<CheckBox> listCheckBox;
    private IWXAPI api;
    /**
     * Stays 0 until user info arrives, so an early submit shows the role dialog.
     */
    private int role;
    private ActivityListResponse.ActivityList activity;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with App so that App.getInstance().exit() in the role dialog
        // covers it too.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_act_pay);
        initView();
        getUserInfo();
        getRule();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WeChat result is read from shared static flags when this screen comes back to the
        // front. Both flags are cleared before acting so a later resume cannot finish the screen a
        // second time.
        if (Const.wx_pay){
            Const.wx_pay=false;
            if (Const.wx_pay_done){
                Const.wx_pay_done=false;
                //支付成功
                Utils.showToast(this,"参与成功");
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void initView() {
        setTitles("线下活动");
        api= WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        list = new ArrayList<>();
        listCheckBox = new ArrayList<>();
        // The launching intent must carry a serializable "act" extra; its fields are read directly
        // below.
        activity= (ActivityListResponse.ActivityList) getIntent().getSerializableExtra("act");
        ((TextView) findViewById(R.id.tv_act_pay_title)).setText(activity.name);
        ((TextView) findViewById(R.id.tv_act_pay_time)).setText(activity.start_time);
        ((TextView) findViewById(R.id.tv_act_pay_address)).setText(activity.address);
        ((TextView) findViewById(R.id.tv_act_pay_price)).setText("￥"+activity.money);
        tvRule= (TextView) findViewById(R.id.tv_act_pay_right);
        findViewById(R.id.btn_act_pay_submit).setOnClickListener(this);
        findViewById(R.id.tv_act_pay_rule).setOnClickListener(this);
        layoutPay= (LinearLayout) findViewById(R.id.rg_act_pay_pay);
        // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so the same full-width params
        // can be reused for every payment row.
        layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
    }

    private void getUserInfo(){
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse response, String describe) {
                // The balance is passed on to getPayType, so payment options are loaded only after
                // this request succeeds.
                role=response.roles;
                getPayType(response.walletMoney);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ActPayActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ActPayActivity.this,"网络开小差啦"));
    }

    private void getRule(){
        AsynHttpRequest.httpGet(this,"https://platform.example/api/Treaty/detail?id=8", RuleResponse.class, new JsonHttpRepSuccessListener<RuleResponse>() {
            @Override
            public void onRequestSuccess(RuleResponse response, String describe) {
                try {
                    tvRule.setText(response.content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ActPayActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ActPayActivity.this,"网络开小差啦"));
    }

    private void getPayType(final String wallet){
        AsynHttpRequest.httpGet(this,"https://platform.example/api/pay/paylist", JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray array, String describe) {
                try {
                    int size=array.length();
                    for (int i = 0; i < size; i++) {
                        // Each entry is parsed before its row is added, so a JSONException ends
                        // the loop before list and listCheckBox get out of step.
                        PayTypeResponse response=new Gson().fromJson(array.getJSONObject(i).toString(),PayTypeResponse.class);
                        View view=getLayoutInflater().inflate(R.layout.view_layout_pay,null);
                        ImageView ivIcon=view.findViewById(R.id.iv_pay_logo);
                        // With no logo URL the row falls back to the local wallet icon.
                        if (Utils.isEmpty(response.logo)){
                            ivIcon.setImageResource(R.drawable.wallet_pay);
                        }else {
                            Utils.showImage(ActPayActivity.this,response.logo,R.drawable.no_banner,ivIcon);
                        }
                        ((TextView) view.findViewById(R.id.tv_pay_text)).setText(response.name);
                        ((TextView) view.findViewById(R.id.tv_pay_left)).setText(response.id.equals("1")?"当前余额：￥"+wallet:"");

                        CheckBox ivSelect = view.findViewById(R.id.cb_pay_selector);
                        // The tag is the loop index i, which equals the position at which this
                        // response is appended to list a few lines later.
                        ivSelect.setTag(i);
                        // The first row starts checked, matching the default payType chosen after
                        // the loop.
                        ivSelect.setChecked(i == 0);
                        listCheckBox.add(ivSelect);
                        // A tap anywhere on the row checks that row's box and unchecks all others,
                        // making the boxes act like one radio group.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (CheckBox checkBox : listCheckBox) {
                                    if (checkBox == v.findViewById(R.id.cb_pay_selector)) {
                                        checkBox.setChecked(true);
                                        int id = (int) checkBox.getTag();
                                        payType = list.get(id).id;
                                    } else {
                                        checkBox.setChecked(false);
                                    }
                                }
                            }
                        });
                        // The same exclusive selection for a tap landing directly on the checkbox,
                        // which is compared with the clicked view itself.
                        ivSelect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (CheckBox checkBox : listCheckBox) {
                                    if (checkBox == v) {
                                        checkBox.setChecked(true);
                                        int id = (int) checkBox.getTag();
                                        payType = list.get(id).id;
                                    } else {
                                        checkBox.setChecked(false);
                                    }
                                }
                            }
                        });
                        view.setLayoutParams(layoutParams);

                        layoutPay.addView(view);
                        list.add(response);
                    }
                    // Defaults the selection to the first method; with an empty array payType
                    // stays null and submit does nothing.
                    if (!list.isEmpty()) payType=list.get(0).id;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ActPayActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ActPayActivity.this,"网络开小差啦"));
    }

    /**
     * Maps method id "2" to pay_way "4" and passes every other id through, e.g. "5" gives "5" and
     * "1" gives "1".
     */
    private String getPayWay(){
        if (payType.equals("2")){
           return "4";
        }else {
            return payType;
        }
    }

    /**
     * Maps method id "5" to type "3" and passes every other id through, so id "2" sends type "2"
     * with pay_way "4".
     */
    private String getPayment(){
        if (payType.equals("5")){
            return "3";
        }else {
            return payType;
        }
    }

    private void showConfirmDialog(final String msg) {
        // The dialog is built once, so only the first message is shown; later calls reopen it with
        // that same text.
        if (confirmDialog==null){
            confirmDialog = new ConfirmDialog(ActPayActivity.this, "提示", msg, "取消", "去充值");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // The second button opens the wallet screen for a top-up, with request code 1.
                    if (!isCancel){
                        startActivityForResult(new Intent(ActPayActivity.this,WalletActivity.class),1);
                    }
                }
            });
        }
        confirmDialog.show();
    }

    private void pay(){
        Map<String, String> map = new HashMap<>();
        map.put("love_activity_id",activity.id);
        map.put("type", getPayment());
        map.put("pay_way", getPayWay());

        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/love/getOrderPayActivity", map, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse response, String describe) {
                // The wallet order needs no further step, so success means the user has joined;
                // other ids need the client SDK, and any id besides 1, 2 and 5 does nothing here.
                if (payType.equals("1")){
                    Utils.showToast(ActPayActivity.this,"参与成功");
                    setResult(RESULT_OK);
                    finish();
                }else if (payType.equals("2")){
                    wechatPay(response.appId,response.partnerid,response.prepayid,response.noncestr,response.timeStamp,response.sign,response.signType);
                }else if (payType.equals("5")){
                    payV2(response.body);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // An insufficient-balance message offers a top-up instead of only a toast.
                if (describe.contains("余额不足")){
                    showConfirmDialog(describe);
                }else {
                    Utils.showToast(ActPayActivity.this, describe);
                }
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ActPayActivity.this,"网络开小差啦"));
    }

    private void wechatPay(final String appId, final String partnerid, final String prepayid, final String noncestr,
                           final String timeStamp, final String sign, final String signType){
        PayReq req = new PayReq();
        req.appId=appId;
        req.partnerId=partnerid;
        req.prepayId=prepayid;
        req.nonceStr=noncestr;
        req.timeStamp=timeStamp;
        // The WeChat SDK's app payment expects the fixed package value "Sign=WXPay"; the other
        // fields come unchanged from the server's prepay response.
        req.packageValue="Sign=WXPay";
        req.sign=sign;
        // The outcome does not come back here; it is picked up through the Const flags in
        // onResume.
        api.sendReq(req);
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread and may show toasts and finish the activity.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(ActPayActivity.this,"支付成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Any other status, including cancellation, only shows a failure toast and
                        // keeps the screen open.
                        Utils.showToast(ActPayActivity.this,"支付失败");
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 调用支付宝支付，结果通过 mHandler 返回
     *
     * @param body 服务端返回的订单信息
     */
    public void payV2(final String body) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ActPayActivity.this);
                // PayTask.payV2 blocks until the Alipay flow ends, which is why it runs off the
                // main thread; true asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(body, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result back to the UI thread through mHandler under SDK_PAY_FLAG.
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void showRoleDialog() {
        if (confirmDialogRole==null){
            // Like the top-up dialog it is created once and reused on later submits.
            confirmDialogRole = new ConfirmDialog(ActPayActivity.this, "提示", "当前角色不可参加活动（普通会员才可参加）\n请前往“我的”切换","我已知晓" , "去切换");
            confirmDialogRole.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel){
                        // Opens MainActivity with isMe set and then calls
                        // App.getInstance().exit().
                        startActivity(new Intent(ActPayActivity.this,MainActivity.class).putExtra("isMe",true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        App.getInstance().exit();
                    }
                }
            });
        }
        confirmDialogRole.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_act_pay_submit:
                // Only role 4 may join; any other value, including the default 0 before user info
                // loads, opens the role dialog.
                if (role!=4){
                  showRoleDialog();
                }else if (payType!=null){
                    pay();
                }
                break;
            case R.id.tv_act_pay_rule:
                // Opens the user agreement page in WebActivity, passing its title and URL as
                // extras.
                startActivity(new Intent(ActPayActivity.this,WebActivity.class)
                        .putExtra("title","用户协议").putExtra("url","https://platform.example/#/pages/index/user_rule"));
                break;
        }
    }

}
