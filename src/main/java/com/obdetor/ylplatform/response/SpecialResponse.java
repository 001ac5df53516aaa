/*
 * Holds a value and an extend String, both null until assigned.
 */
package com.obdetor.ylplatform.response;

public class SpecialResponse {
    public String value;
    public String extend;
}
