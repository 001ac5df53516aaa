/*
 * Lets the user bind a bank card, or edit an existing one when the launching Intent carries a
 * "bank" extra. Tapping the bank field loads the bank list once and opens a picker; the code
 * button asks for an SMS code for the typed phone; submit checks the fields and posts either an
 * add or an update. An add reply with a signing URL shows a confirm dialog that opens the URL
 * externally, and onResume then closes this screen when the user comes back. Successful paths set
 * RESULT_OK so the caller can refresh its data.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.AddBankResponse;
import com.obdetor.ylplatform.response.BankCardResponse;
import com.obdetor.ylplatform.response.BankResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectBankDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddBankCardActivity extends BaseActivity {

    private TextView tvBank, tvGet;
    private EditText etName, etNumber, etPhone, etCode, etID;

    /**
     * Bank choices from the server. Its size doubles as a cache flag: while it is empty, a tap on
     * the bank field fetches the list instead of opening the picker. The picker is built with this
     * same list reference after the first fetch fills it.
     */
    private List<BankResponse.Bank> list;
    private ConfirmDialog confirmDialog;

    private SelectBankDialog selectBankDialog;

    /**
     * Card being edited, taken from the Intent. Null means add mode; non-null routes submit to
     * editBankCard, which also sends its id.
     */
    private BankCardResponse.BankCard bank;

    /**
     * Set only when the user confirms the signing dialog; onResume reads it to close the screen
     * after the external page.
     */
    private boolean isSign = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_bank_card);
        initViews();
    }

    private void initViews() {
        setTitles("绑定银行卡");
        // getSerializableExtra returns null when the extra is absent, which leaves the screen in
        // add mode.
        bank = (BankCardResponse.BankCard) getIntent().getSerializableExtra("bank");
        tvBank = findViewById(R.id.tv_add_bank_card_bank);
        tvBank.setOnClickListener(this);
        etName = findViewById(R.id.et_add_bank_card_name);
        etNumber = findViewById(R.id.et_add_bank_card_number);
        etPhone = findViewById(R.id.et_add_bank_card_phone);
        etCode = findViewById(R.id.et_add_bank_card_code);
        etID = findViewById(R.id.et_add_bank_card_idNo);
        tvGet = findViewById(R.id.tv_add_bank_card_code_get);
        tvGet.setOnClickListener(this);
        list = new ArrayList<>();
        findViewById(R.id.btn_add_bank_card_submit).setOnClickListener(this);
        // Only bank, name, card and phone are prefilled; the SMS code must always be typed again
        // before an edit is accepted.
        if (bank != null) {
            tvBank.setText(bank.bank);
            etName.setText(bank.name);
            etNumber.setText(bank.card);
            etPhone.setText(bank.mobile);
        }
    }

    private void showSelectBankDialog() {
        // Built once and reused on later taps. The picker writes bank_short_name into tvBank, and
        // that text is what add and update send as "bank".
        if (selectBankDialog == null) {
            selectBankDialog = new SelectBankDialog(this, list);
            selectBankDialog.setOnSelectBankListener(new SelectBankDialog.OnSelectBankListener() {
                @Override
                public void onSelectDone(BankResponse.Bank bank) {
                    tvBank.setText(bank.bank_short_name);
                }
            });
        }
        selectBankDialog.show();
    }

    private void getCode() {
        String phone = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入手机号码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        // On success Utils.timerCount is started on tvGet; a server failure shows the server's
        // description, and the final lambda handles transport failures with a generic toast.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/sendSms", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.timerCount(AddBankCardActivity.this, tvGet);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddBankCardActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddBankCardActivity.this, "网络开小差啦"));
    }

    private void getBankList() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Bank/bankCheckList", map, BankResponse.class, new JsonHttpRepSuccessListener<BankResponse>() {
            @Override
            public void onRequestSuccess(BankResponse bankResponse, String describe) {
                // Clearing first keeps the list from holding duplicate entries if this request
                // runs more than once.
                list.clear();
                list.addAll(bankResponse.data);
                showSelectBankDialog();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddBankCardActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddBankCardActivity.this, "网络开小差啦"));
    }

    /**
     * Fields are checked top to bottom and the first empty one stops the submit with its own
     * toast; for example, with a bank chosen but the name blank, only the name prompt shows and no
     * request is sent. Unlike an edit, an add also requires the ID number.
     */
    private void addBankCard() {
        String bank = tvBank.getText().toString().trim();
        if (Utils.isEmpty(bank)) {
            Utils.showToast(this, "请选择开户行");
            return;
        }
        String name = etName.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入开户人姓名");
            return;
        }
        String number = etNumber.getText().toString().trim();
        if (Utils.isEmpty(number)) {
            Utils.showToast(this, "请输入银行卡号码");
            return;
        }
        String phone = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入手机号码");
            return;
        }
        String code = etCode.getText().toString().trim();
        if (Utils.isEmpty(code)) {
            Utils.showToast(this, "请输入验证码");
            return;
        }
        String idNo = etID.getText().toString().trim();
        if (Utils.isEmpty(idNo)) {
            Utils.showToast(this, "请输入身份证号码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("card", number);
        map.put("bank", bank);
        map.put("mobile", phone);
        map.put("code", code);
        map.put("idNo", idNo);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Bank/add", map, AddBankResponse.class, new JsonHttpRepSuccessListener<AddBankResponse>() {
            @Override
            public void onRequestSuccess(AddBankResponse obj, String describe) {
                // A non-empty sign_url takes precedence over sign_state. Only sign_state "1"
                // finishes at once; if neither holds, the screen stays open with no message.
                if (!Utils.isEmpty(obj.sign_url)) {
                    // The result is set before the dialog, so it is already in place when the
                    // screen later finishes from onResume.
                    setResult(RESULT_OK);
                    showConfirmDialog(obj.sign_url);
                } else if (!Utils.isEmpty(obj.sign_state) && obj.sign_state.equals("1")) {
                    Utils.showToast(AddBankCardActivity.this, describe);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddBankCardActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddBankCardActivity.this, "网络开小差啦"));
    }

    private void showConfirmDialog(final String url) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", "检测到未签约灵活用工，是否前往签约灵活用工？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // isCancel false means the confirm button. isSign is set before startActivity,
                    // so the next onResume, on return from the external page, closes this screen.
                    if (!isCancel) {
                        isSign = true;
                        Intent intent = new Intent();
                        // A VIEW action with the parsed URL lets the system pick an app, such as a
                        // browser, to open the signing page.
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Same checks as addBankCard except the ID number, which is neither required nor sent here;
     * the request carries the edited card's id instead.
     */
    private void editBankCard() {
        String bank = tvBank.getText().toString().trim();
        if (Utils.isEmpty(bank)) {
            Utils.showToast(this, "请选择开户行");
            return;
        }
        String name = etName.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入开户人姓名");
            return;
        }
        String number = etNumber.getText().toString().trim();
        if (Utils.isEmpty(number)) {
            Utils.showToast(this, "请输入银行卡号码");
            return;
        }
        String phone = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入手机号码");
            return;
        }
        String code = etCode.getText().toString().trim();
        if (Utils.isEmpty(code)) {
            Utils.showToast(this, "请输入验证码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("card", number);
        map.put("bank", bank);
        map.put("mobile", phone);
        map.put("code", code);
        // The local variable bank shadows the field, so this.bank is needed to reach the card
        // passed in the Intent.
        map.put("id", this.bank.id);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Bank/updateBank", map, Integer.class, new JsonHttpRepSuccessListener<Integer>() {

            @Override
            public void onRequestSuccess(Integer obj, String describe) {
                // Any success reply closes the screen with RESULT_OK; the Integer payload is not
                // read.
                Utils.showToast(AddBankCardActivity.this, describe);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddBankCardActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddBankCardActivity.this, "网络开小差啦"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the external signing page closes this screen.
        if(isSign){
            // isSign is still false on the first onResume after onCreate, so only a return after
            // confirming the signing dialog closes the screen.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a child result with request code 0 and RESULT_OK closes this screen; other results
        // leave it open.
        if(requestCode == 0 && resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_add_bank_card_bank:
                // An empty list means nothing is loaded yet; getBankList opens the picker itself
                // once the reply arrives.
                if (list.size() == 0) {
                    getBankList();
                } else {
                    showSelectBankDialog();
                }
                break;
            case R.id.tv_add_bank_card_code_get:
                getCode();
                break;
            case R.id.btn_add_bank_card_submit:
                // Whether a card came in the Intent decides between updating it and adding a new
                // one.
                if (bank != null) {
                    editBankCard();
                } else {
                    addBankCard();
                }
                break;
        }
    }
}
