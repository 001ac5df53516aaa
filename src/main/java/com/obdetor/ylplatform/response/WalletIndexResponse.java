/*
 * Holds an id, money, discount and remark as Strings, with long create and update times.
 */
package com.obdetor.ylplatform.response;

public class WalletIndexResponse {
    public long createtime;
    public String deletetime;
    public String discount;
    public String remark;
    public String id;
    public String money;
    public long updatetime;
}
