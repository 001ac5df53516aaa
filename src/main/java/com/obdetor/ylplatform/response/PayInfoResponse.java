/*
 * Holds payment-start parameters, all as Strings. sign and Sign are distinct fields because Java
 * names are case-sensitive, so setting one leaves the other null.
 */
package com.obdetor.ylplatform.response;

public class PayInfoResponse {
    public String appId;
    public String timeStamp;
    public String signType;
    public String noncestr;
    public String sign;
    public String prepayid;
    public String partnerid;
    public String Sign;
    public String body;
    public String info;//money/index: the Alipay order string
}
