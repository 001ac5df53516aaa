/*
 * Lists the user's bank cards with pull-to-refresh and a reload button, and offers withdrawal from
 * the right menu. Two fields tie the loading paths together. page set to 1 makes a success replace
 * the list, while higher values append. Once showLoadDataLayout turns false, the full-screen
 * loading state is not shown again. The withdraw menu needs at least one loaded card, then fetches
 * user info. is_auth 1 opens CashActivity; anything else shows a ConfirmDialog that leads to
 * AuthSubmitActivity.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterBankCard;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.BankCardResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BankCardActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xListView;
    private AdapterBankCard adapter;
    private List<BankCardResponse.BankCard> list;
    /**
     * Only the first load shows LOADING; refresh, load-more and a returned result set this to
     * false, and the reload listener never sets it back.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;
    /**
     * Only the value 1 matters to the success handler: it clears the list, and any other value
     * keeps existing rows.
     */
    private int page = 1;
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_bank_card);
        initView();
        getBankCard();
    }

    private void initView() {
        setTitles("我的银行卡");
        setRightMenu("提现");
        xListView = (XListView) findViewById(R.id.xlv_bank_card);
        list = new ArrayList<>();
        adapter = new AdapterBankCard(this, list);
        xListView.setDivider(new ColorDrawable(0xFFF4f5F7));
        xListView.setDividerHeight(Utils.dp2px(this, 5));
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; only the refresh gesture and the reload listener can request
        // data at first.
        xListView.setPullLoadEnable(false);

        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getBankCard();
            }
        });
    }

    private void getBankCard() {
        // Quiet reloads skip the LOADING state, so the current rows stay visible while the request
        // runs.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        AsynHttpRequest.httpPostMAP(
                this,
                "https://platform.example/api/Bank/bankList",
                new HashMap<>(),
                BankCardResponse.class,
                new JsonHttpRepSuccessListener<BankCardResponse>() {
                    @Override
                    public void onRequestSuccess(BankCardResponse obj, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // On a first page the old rows are removed before new ones are added; for
                        // later pages rows build up.
                        if (page == 1) {
                            list.clear();
                        }
                        // Gets the size of this response before the rows are added; obj.data must
                        // not be null. For example, a response of 3 cards passes 3.
                        Utils.onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 0 reloads page 1 without the full-screen loader.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            showLoadDataLayout = false;
            page = 1;
            getBankCard();
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getBankCard();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Incremented before the request, so the success handler sees a value above 1 and appends.
        page++;
        getBankCard();
    }

    private void showConfirmRolesDialog() {
        // Built once; later taps reuse the same dialog and listener.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", "您还不是“超级会员”\n需“实名”成为“超级会员”才能提现", "取消", "去实名", false);
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        // Dismissed only on confirm, before opening AuthSubmitActivity; a cancel
                        // is left to the dialog itself.
                        confirmDialog.dismiss();
                        startActivity(new Intent(BankCardActivity.this, AuthSubmitActivity.class));
                    }
                }
            });
        }
        confirmDialog.show();
    }

    private void getUserInfo() {
        AsynHttpRequest.httpPostMAP(
                this,
                "https://platform.example/api/user/userInfoo",
                new HashMap<>(),
                UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {

                        // Only is_auth equal to 1 opens CashActivity; any other value, including
                        // 0, shows the confirm dialog.
                        if (obj.is_auth == 1) {
                            startActivity(new Intent(BankCardActivity.this, CashActivity.class));
                        } else {
                            showConfirmRolesDialog();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(BankCardActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(this, "网络开小差啦");
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_view_title_menu:
                // Checks only the cards loaded so far; with none loaded it shows a toast and sends
                // no request.
                if (list.size() <= 0) {
                    Utils.showToast(this, "请先绑定银行卡");
                } else {
                    getUserInfo();
                }
                break;
        }
    }
}
