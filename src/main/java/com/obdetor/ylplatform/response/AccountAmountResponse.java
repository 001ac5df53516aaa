/*
 * Holds a single account balance, kept as text rather than a numeric type.
 */
package com.obdetor.ylplatform.response;

/**
 * 账户余额
 */
public class AccountAmountResponse {
    public String balance;
}
