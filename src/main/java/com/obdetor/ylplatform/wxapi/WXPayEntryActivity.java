package com.obdetor.ylplatform.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.tools.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's pay result entry: WeChat starts it with the answer to a payment once the user has paid
 * or left. It notes that a WeChat payment ended (Const.wx_pay) and whether it was paid
 * (Const.wx_pay_done), which the screen that asked reads on resume, and closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Const.APPIDSHARE);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Utils.loge("WXPay onResp: " + resp.errCode + " " + resp.errStr);
        Const.wx_pay = true;
        Const.wx_pay_done = resp.errCode == BaseResp.ErrCode.ERR_OK;
    }
}
