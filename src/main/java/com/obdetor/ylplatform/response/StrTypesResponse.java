/*
 * Holds a named type with a double rate, which reads 0.0 when unset.
 */
package com.obdetor.ylplatform.response;

public class StrTypesResponse {
    public String id;
    public String name;
    public double rate;
}
