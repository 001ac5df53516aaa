/*
 * Stand-in for the WeChat Open SDK's answer base (com.tencent.mm.opensdk.modelbase): WeChat is not
 * installed on this phone, so no answer ever comes from it. An answer travels in the extras of the
 * Intent that starts the app's result entry (toBundle / fromBundle); IWXAPI.handleIntent reads it
 * back. errCode is ErrCode.ERR_OK for a done request; an answer without one reads as ERR_COMM.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
    }

    public int errCode;
    public String errStr;

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_resp_err_code", errCode);
        bundle.putString("wx_resp_err_str", errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_resp_err_code", ErrCode.ERR_COMM);
        errStr = bundle.getString("wx_resp_err_str");
    }
}
