/*
 * Carries one SMS verification code as a string.
 */
package com.obdetor.ylplatform.response;

/**
 * 获取短信验证码
 */
public class CodeResponse {
    public String code;
}
