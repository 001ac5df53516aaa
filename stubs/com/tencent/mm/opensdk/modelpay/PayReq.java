/*
 * Stand-in for the WeChat Open SDK's payment request (com.tencent.mm.opensdk.modelpay): WeChat is
 * not installed on this phone, so a PayReq sent through IWXAPI is never delivered and nothing is
 * paid. It holds the signed order fields that the callers fill in.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public String toString() {
        return "PayReq{appId=" + appId + ", partnerId=" + partnerId + ", prepayId=" + prepayId + "}";
    }
}
