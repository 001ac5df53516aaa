/*
 * Carries the phone number returned by a phone check.
 */
package com.obdetor.ylplatform.response;

/**
 * 检查手机号
 */
public class CheckPhoneResponse {
    public String phone;
}
