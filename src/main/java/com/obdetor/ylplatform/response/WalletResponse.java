package com.obdetor.ylplatform.response;

/**
 * 零钱明细: one line of uc_account/index: what it was for, when, and the amount (signed text,
 * e.g. "-30.00").
 */
public class WalletResponse {
    public String info;
    public String create_time;
    public String money;
}
