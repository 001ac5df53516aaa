/*
 * Bottom sheet for paying to join a group. It shows the group's type, manager name and price, then
 * loads the pay methods through three chained requests. getUserInfo stores the role and gender,
 * getUserVip2 sets isVip, and getPayType runs last and builds one row per method into radioGroup,
 * adding a VIP-only row and a row for gender "2". Each row's checkbox tag is its index in the
 * local listWay, and a click on a row or its checkbox moves the check there and copies that
 * entry's id into payType. Submit requires role 4 and a chosen payType, then passes two codes
 * mapped from payType to OnPayDoneListener.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.GroupListResponse;
import com.obdetor.ylplatform.response.PayTypeResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.response.Vip1V1LevelResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectGroupPayDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Receives onPayDone on submit; the dialog does not dismiss itself afterwards, so the caller
     * decides when to close it.
     */
    private OnPayDoneListener onPayDoneListener;
    private GroupListResponse groupList;
    private TextView tvType, tvManager;
    private TextView tvPrice;
    private LinearLayout radioGroup;
    /**
     * Id of the selected pay method, null until getPayType finishes; this raw value is what
     * getPayWay and getPayment remap.
     */
    private String payType;
    /**
     * One params object reused for every pay row added to radioGroup, set in findViewsInit before
     * any row is built.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Checkboxes of the pay rows in the order they were added, so a box's tag equals its position
     * here and in listWay; the click handlers walk this list to leave only the clicked box
     * checked.
     */
    private List<CheckBox> listCheckBox;
    /**
     * Copied from the user-info response and 0 until it arrives, so a submit before then opens the
     * role dialog.
     */
    private int role;

    public interface OnPayDoneListener {
        /**
         * way comes from getPayWay and pay from getPayment, both derived from payType.
         */
        void onPayDone(String way, String pay);
    }

    public void setOnPayDoneListener(OnPayDoneListener onPayDoneListener) {
        this.onPayDoneListener = onPayDoneListener;
    }

    public SelectGroupPayDialog(Context context, GroupListResponse groupList) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.groupList = groupList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_group_pay);
        findViewsInit();

        // Starts the request chain; pay rows appear only after user info, VIP status and the pay
        // list have all come back.
        getUserInfo();
    }

    private void findViewsInit() {
        // Created before any request is sent because getPayType's callbacks append to it.
        listCheckBox = new ArrayList<>();

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Assignment replaces the window's existing flags with FLAG_DIM_BEHIND alone, which
        // dimAmount 0.5 then controls.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        tvType = findViewById(R.id.tv_group_pay_type);
        // classify 1 shows the basic-group label; any other value shows the VIP label.
        tvType.setText(groupList.classify == 1 ? "基础群" : "vip群");

        tvManager = findViewById(R.id.tv_group_pay_manager);
        tvManager.setText(groupList.user_name);

        tvPrice = findViewById(R.id.tv_group_pay_price);
        tvPrice.setText("￥" + groupList.price);

        radioGroup = findViewById(R.id.rg_group_pay);

        Button btnPay = findViewById(R.id.btn_group_pay_submit);
        btnPay.setText("支付金额：￥" + groupList.price);

        findViewById(R.id.iv_group_pay_close).setOnClickListener(this);
        btnPay.setOnClickListener(this);

        setCanceledOnTouchOutside(true);

        // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it fits this field; rows
        // take full width and their own height.
        layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
    }

    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/user/userInfoo", map, UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        // Kept for the role check in onClick.
                        role = obj.roles;
                        // Read later in getPayType to decide whether the free-entry row is added.
                        gender = obj.gender;
                        // Passes on union_id and walletMoney; if this first request fails, the
                        // chain stops here and no pay rows are loaded.
                        getUserVip2(obj);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        Utils.showToast(context, "网络开小差啦"));
    }

    private String gender;
    private boolean isVip = false;

    /**
     * Second step. On a failed or unreachable request, or an unreadable limit_time, pay types
     * still load and isVip stays false.
     */
    private void getUserVip2(UserInfoResponse objUI) {
        Map<String, String> map = new HashMap<>();
        map.put("union_id", objUI.union_id);
        map.put("type", "2");
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/Vip/userVip", map, Vip1V1LevelResponse.class,
                new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
                    @Override
                    public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
                        try {
                            // isVip becomes true only when limit_time is non-empty and its parsed
                            // time lies after the current time; if parsing throws, isVip keeps its
                            // earlier value.
                            isVip = !Utils.isEmpty(obj.limit_time)
                                    && Utils.dateToStamp(obj.limit_time) > System.currentTimeMillis();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getPayType(objUI.walletMoney);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                        getPayType(objUI.walletMoney);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        getPayType(objUI.walletMoney));
    }

    private void getPayType(final String amount) {
        // amount is the wallet balance from the user-info response and is used only for a row's
        // balance text.
        AsynHttpRequest.httpGet(context, "https://app.example/api/pay/paylist", JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            final List<PayTypeResponse> listWay = new ArrayList<>();

                            int l = obj.length();

                            for (int i = 0; i < l; i++) {
                                // Each JSON object in the array becomes one PayTypeResponse
                                // through a fresh Gson instance.
                                PayTypeResponse temp = new Gson().fromJson(obj.getJSONObject(i).toString(), PayTypeResponse.class);
                                // Server entries with id "1" are dropped; id "1" reaches listWay
                                // only through the free-entry row added below.
                                if (!temp.id.equals("1")) {
                                    listWay.add(temp);
                                }
                            }

                            int s = listWay.size();

                            for (int i = 0; i < s; i++) {
                                PayTypeResponse temp = listWay.get(i);
                                // Inflated with no parent, so the row's root layout params are not
                                // applied; layoutParams is set on it before addView instead.
                                View layPay = SelectGroupPayDialog.this.getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                                ImageView ivLogo = layPay.findViewById(R.id.iv_pay_logo);
                                // Rows without a logo URL get the local wallet icon; the others go
                                // to Utils.showImage with no_banner passed along.
                                if (Utils.isEmpty(temp.logo))
                                    ivLogo.setImageResource(R.drawable.wallet_pay);
                                else
                                    Utils.showImage(context, temp.logo, R.drawable.no_banner, ivLogo);
                                TextView tvText = layPay.findViewById(R.id.tv_pay_text);
                                tvText.setText(temp.name);
                                TextView tvLeft = layPay.findViewById(R.id.tv_pay_left);
                                tvLeft.setText(temp.id.equals("1") ? "当前余额：￥" + amount : "");
                                CheckBox cbox = layPay.findViewById(R.id.cb_pay_selector);
                                // The tag is the row's index in listWay, read back in the click
                                // handlers to find the chosen entry.
                                cbox.setTag(i);
                                // Only the first server row starts checked, matching the default
                                // payType set at the end.
                                cbox.setChecked(i == 0);
                                listCheckBox.add(cbox);

                                // A tap on the row body finds that row's own checkbox through
                                // v.findViewById, checks it, unchecks the others and copies the
                                // matching listWay id into payType.
                                layPay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (CheckBox itemBox : listCheckBox) {
                                            if (itemBox == v.findViewById(R.id.cb_pay_selector)) {
                                                itemBox.setChecked(true);
                                                int k = (int) itemBox.getTag();
                                                payType = listWay.get(k).id;
                                            } else {
                                                itemBox.setChecked(false);
                                            }
                                        }
                                    }
                                });
                                // The checkbox handles its own clicks, so it needs the same loop
                                // comparing the box itself; a tap on an already checked box
                                // toggles it off and the loop checks it again, so the selection
                                // can't be cleared.
                                cbox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (CheckBox itemBox : listCheckBox) {
                                            if (itemBox == v) {
                                                itemBox.setChecked(true);
                                                int k = (int) itemBox.getTag();
                                                payType = listWay.get(k).id;
                                            } else {
                                                itemBox.setChecked(false);
                                            }
                                        }
                                    }
                                });

                                layPay.setLayoutParams(layoutParams);
                                radioGroup.addView(layPay);
                            }

                            // Extra row for VIP users, built locally with id "8"; unlike the first
                            // server row it starts unchecked.
                            if (isVip) {
                                PayTypeResponse temp = new PayTypeResponse();
                                temp.id = "8";
                                temp.name = "特权支付";
                                temp.logo = "pt";

                                View layPay = SelectGroupPayDialog.this.getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                                ImageView ivLogo = layPay.findViewById(R.id.iv_pay_logo);
                                ivLogo.setImageResource(R.drawable.zs_pay);
                                TextView tvText = layPay.findViewById(R.id.tv_pay_text);
                                tvText.setText(temp.name);
                                CheckBox cbox = layPay.findViewById(R.id.cb_pay_selector);
                                // listWay.size() is read before temp is appended at the end of
                                // this block, so the tag points at temp; with 3 server rows the
                                // tag is 3 and temp becomes listWay.get(3).
                                cbox.setTag(listWay.size());
                                listCheckBox.add(cbox);

                                layPay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (CheckBox itemBox : listCheckBox) {
                                            if (itemBox == v.findViewById(R.id.cb_pay_selector)) {
                                                itemBox.setChecked(true);
                                                int k = (int) itemBox.getTag();
                                                payType = listWay.get(k).id;
                                            } else {
                                                itemBox.setChecked(false);
                                            }
                                        }
                                    }
                                });
                                cbox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (CheckBox itemBox : listCheckBox) {
                                            if (itemBox == v) {
                                                itemBox.setChecked(true);
                                                int k = (int) itemBox.getTag();
                                                payType = listWay.get(k).id;
                                            } else {
                                                itemBox.setChecked(false);
                                            }
                                        }
                                    }
                                });

                                layPay.setLayoutParams(layoutParams);
                                radioGroup.addView(layPay);

                                // Appended after setTag so the index taken above matches this
                                // entry's position.
                                listWay.add(temp);
                            }

                            // Added only when gender is "2"; it carries the id "1" removed from
                            // the server list and comes after the VIP row when both appear.
                            if (!Utils.isEmpty(gender) && gender.equals("2")) {
                                PayTypeResponse temp = new PayTypeResponse();
                                temp.id = "1";
                                temp.name = "免费进群";
                                temp.logo = "mf";

                                View layPay = SelectGroupPayDialog.this.getLayoutInflater().inflate(R.layout.view_layout_pay, null);
                                ImageView ivLogo = layPay.findViewById(R.id.iv_pay_logo);
                                ivLogo.setImageResource(R.drawable.wallet_pay);
                                TextView tvText = layPay.findViewById(R.id.tv_pay_text);
                                tvText.setText(temp.name);
                                TextView tvLeft = layPay.findViewById(R.id.tv_pay_left);
                                tvLeft.setText("女生免费进三个群");
                                CheckBox cbox = layPay.findViewById(R.id.cb_pay_selector);
                                // Index taken before the append, as for the VIP row; with 3 server
                                // rows plus the VIP row the tag is 4.
                                cbox.setTag(listWay.size());
                                listCheckBox.add(cbox);

                                layPay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (CheckBox itemBox : listCheckBox) {
                                            if (itemBox == v.findViewById(R.id.cb_pay_selector)) {
                                                itemBox.setChecked(true);
                                                int k = (int) itemBox.getTag();
                                                payType = listWay.get(k).id;
                                            } else {
                                                itemBox.setChecked(false);
                                            }
                                        }
                                    }
                                });
                                cbox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (CheckBox itemBox : listCheckBox) {
                                            if (itemBox == v) {
                                                itemBox.setChecked(true);
                                                int k = (int) itemBox.getTag();
                                                payType = listWay.get(k).id;
                                            } else {
                                                itemBox.setChecked(false);
                                            }
                                        }
                                    }
                                });

                                layPay.setLayoutParams(layoutParams);
                                radioGroup.addView(layPay);

                                listWay.add(temp);
                            }

                            // The default is the first listWay entry: the first server row when
                            // any came back, otherwise the VIP or free row, which starts
                            // unchecked.
                            if (!listWay.isEmpty()) {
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
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        Utils.showToast(context, "网络开小差啦"));
    }

    /**
     * Only "2" is remapped, to "4"; payType must be non-empty, which onClick checks first. For
     * example, payType "2" gives way "4" and payment "2".
     */
    private String getPayWay() {
        if (payType.equals("2")) {
            return "4";
        }
        return payType;
    }

    /**
     * Only "5" is remapped, to "3"; payType "5" gives way "5" and payment "3", while "8" passes
     * through both methods unchanged.
     */
    private String getPayment() {
        if (payType.equals("5")) {
            return "3";
        }
        return payType;
    }

    /**
     * Built on first need and reused on later submits, so its cancel listener is attached only
     * once.
     */
    private ConfirmDialog confirmDialogRole;

    private void showRoleDialog() {
        if (confirmDialogRole == null) {
            confirmDialogRole = new ConfirmDialog(context, "提示",
                    "当前角色不可加群（普通会员才可加群）\n请前往“我的”切换",
                    "我已知晓", "去切换");
            confirmDialogRole.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // When onCancelDone reports false, MainActivity opens with isMe true and
                    // App.getInstance().exit() runs after it.
                    if (!isCancel) {
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not
                        // an Activity.
                        context.startActivity(new Intent(context, MainActivity.class)
                                .putExtra("isMe", true)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        App.getInstance().exit();
                    }
                }
            });
        }
        confirmDialogRole.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_group_pay_close:
                dismiss();
                break;
            case R.id.btn_group_pay_submit:
                // The role check comes before the payType check, so a user with another role sees
                // the role dialog even with nothing selected.
                if (role != 4) {
                    showRoleDialog();
                    return;
                }

                if (Utils.isEmpty(payType)) {
                    Utils.showToast(context, "请选择支付方式");
                    return;
                }

                // No dismiss follows the callback, so the dialog stays open.
                if (onPayDoneListener != null) {
                    onPayDoneListener.onPayDone(getPayWay(), getPayment());
                }
                break;
        }
    }
}
