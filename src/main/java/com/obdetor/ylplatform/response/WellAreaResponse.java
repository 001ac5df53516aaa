/*
 * Pairs a class_name with a direction, both plain Strings.
 */
package com.obdetor.ylplatform.response;

public class WellAreaResponse {

    public String class_name;

    public String direction;
}
