package com.obdetor.ylplatform.response;

/**
 * 联系我们: one item of the uc_about list (id "10" is the phone number).
 */
public class ContactUsResponse {
    public String id;
    public String title;
    public String val;
}
