/*
 * Carries the details of one bank card record; user_id is a long while id stays a string.
 */
package com.obdetor.ylplatform.response;

/**
 * 添加银行卡返回
 */
public class AddBankResponse {
    public String id;
    public String name;
    public String card;
    public String idNo;
    public String mobile;
    public long user_id;
    public String bank;
    public String sign_state;
    public String sign_url;
    public String other_no;
}
