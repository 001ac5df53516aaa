/*
 * Bottom-sheet payment dialog that shows a service name, level and amount, loads the available
 * payment methods from the server and hands the chosen method to OnPayDoneListener. onCreate
 * builds the static views first, then calls getUserInfo. Only a successful user-info response
 * starts getPayType, which also receives its walletMoney. getPayType inflates one row per method
 * into a LinearLayout and keeps the rows' check boxes in listCheckBox, so that only one box is
 * checked and payType mirrors it. On submit the stored id is mapped into the two codes the
 * listener receives, and the dialog stays open.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.PayTypeResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 支付弹窗
 */
public class SelectSignPayDialog extends Dialog implements View.OnClickListener {

    private OnPayDoneListener onPayDoneListener;
    private Context context;
    private String name;
    /**
     * The value "1" and "2" select the first two level labels. Any other value shows the third
     * label.
     */
    private String level;
    private String money;
    private TextView tvType;
    private TextView tvManager;
    private TextView tvPrice;
    private LinearLayout radioGroup;
    /**
     * Check boxes of the payment rows in row order. Each box's tag holds its row index.
     */
    private List<CheckBox> listCheckBox;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Id of the selected payment method. It stays unset until the method list arrives, and submit
     * checks it with Utils.isEmpty before use.
     */
    private String payType;
    private LinearLayout layoutLevel;

    public void setOnPayDoneListener(OnPayDoneListener onPayDoneListener) {
        this.onPayDoneListener = onPayDoneListener;
    }

    public SelectSignPayDialog(Context context, String name, String level, String amount) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.name = name;
        this.level = level;
        this.money = amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sign_pay);
        findViewsInit();
        getUserInfo();
    }

    private void findViewsInit() {
        listCheckBox = new ArrayList<>();
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        //获取window的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置宽、高
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //设置window背景变暗
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        //设置window背景变暗程度(值越大越暗)
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        layoutLevel = findViewById(R.id.layout_sign_pay_level);
        // Only the exact name 心理咨询 hides the level row. name and level must be non-null because
        // equals is called on them.
        layoutLevel.setVisibility(name.equals("心理咨询") ? View.GONE : View.VISIBLE);
        tvType = findViewById(R.id.tv_sign_pay_type);
        tvType.setText(name);
        tvManager = findViewById(R.id.tv_sign_pay_manager);
        tvManager.setText(level.equals("1") ? "初级" : level.equals("2") ? "中级" : "高级");
        tvPrice = findViewById(R.id.tv_sign_pay_price);
        tvPrice.setText("￥" + money);
        radioGroup = findViewById(R.id.rg_sign_pay);
        Button btnSubmit = findViewById(R.id.btn_sign_pay_submit);
        btnSubmit.setText("支付金额：￥" + money);

        findViewById(R.id.iv_sign_pay_close).setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        // Created once and shared by every payment row added later. RadioGroup.LayoutParams
        // extends LinearLayout.LayoutParams, so it fits the field.
        layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
    }

    private void getUserInfo() {
        // The request sends an empty parameter map, and only walletMoney is taken from the
        // response.
        Map<String, Object> maps = new HashMap<>();

        AsynHttpRequest.httpPostMAP(context,
                "https://platform.example/api/user/userInfoo",
                maps,
                UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        // Because of this chaining, a failed user-info request leaves the method
                        // list empty and payType unset.
                        getPayType(obj.walletMoney);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    private void getPayType(String money) {
        AsynHttpRequest.httpGet(context,
                "https://platform.example/api/pay/paylist",
                JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            List<PayTypeResponse> listWay = new ArrayList<>();
                            int len = obj.length();
                            for (int i = 0; i < len; i++) {
                                // Each array element is converted back to a JSON string and parsed
                                // by a new Gson instance into PayTypeResponse.
                                PayTypeResponse response = new Gson().fromJson(obj.getJSONObject(i).toString(), PayTypeResponse.class);
                                // Methods with id "1" are dropped, so listWay holds every other
                                // method in server order. Each response.id must be non-null.
                                if (!response.id.equals("1")) {
                                    listWay.add(response);
                                }
                            }

                            for (int i = 0, lens = listWay.size(); i < lens; i++) {
                                PayTypeResponse response = listWay.get(i);
                                // The row is inflated without a parent and gets the shared
                                // layoutParams before it is added.
                                View v = getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                                ImageView ivLogo = v.findViewById(R.id.iv_pay_logo);
                                // A row without a logo URL uses the wallet drawable. Otherwise the
                                // image is loaded from the URL, with no_banner passed along.
                                if (Utils.isEmpty(response.logo)) {
                                    ivLogo.setImageResource(R.drawable.wallet_pay);
                                } else {
                                    Utils.showImage(context, response.logo, R.drawable.no_banner, ivLogo);
                                }
                                TextView tvName = v.findViewById(R.id.tv_pay_text);
                                tvName.setText(response.name);
                                TextView tvLeft = v.findViewById(R.id.tv_pay_left);
                                tvLeft.setText(response.id.equals("1") ? "当前余额：￥" + money : "");
                                CheckBox cbSelector = v.findViewById(R.id.cb_pay_selector);
                                // The tag is the row's index into listWay, which the click
                                // handlers read back to set payType. Only the first row starts
                                // checked.
                                cbSelector.setTag(i);
                                cbSelector.setChecked(i == 0);
                                listCheckBox.add(cbSelector);
                                // Row click: here v is the row, so its own check box is found by
                                // id and compared with each stored box by identity. That box is
                                // checked and all others are cleared.
                                v.setOnClickListener(new View.OnClickListener() {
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
                                // Here v is the check box itself. Whatever toggle the click just
                                // made is overridden, so the tapped box always ends up checked and
                                // the others unchecked.
                                cbSelector.setOnClickListener(new View.OnClickListener() {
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
                                v.setLayoutParams(layoutParams);
                                radioGroup.addView(v);
                            }
                            // Matches the first row, which starts checked. With an empty list,
                            // payType stays unset.
                            if (listWay.size() > 0) {
                                payType = listWay.get(0).id;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    /**
     * First listener argument: id "2" becomes "4", and any other id passes through unchanged, e.g.
     * "5" stays "5".
     */
    private String getPayWay() {
        return payType.equals("2") ? "4" : payType;
    }

    /**
     * Second listener argument: id "5" becomes "3", and others pass through. So id "2" gives ("4",
     * "2") and id "5" gives ("5", "3").
     */
    private String getPayment() {
        return payType.equals("5") ? "3" : payType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sign_pay_close:
                this.dismiss();
                break;
            case R.id.btn_sign_pay_submit:
                // This check must come first because both mapping methods call equals on payType.
                if (Utils.isEmpty(payType)) {
                    Utils.showToast(context, "请选择支付方式");
                    return;
                }
                // Submit does not dismiss. Only the close icon or the caller closes the dialog.
                if (onPayDoneListener != null) {
                    onPayDoneListener.onPayDone(getPayWay(), getPayment());
                }
                break;
        }
    }

    public interface OnPayDoneListener {
        void onPayDone(String bank, String payment);
    }
}
