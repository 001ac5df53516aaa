/*
 * Holds one named rule and its content text, keyed by a String id.
 */
package com.obdetor.ylplatform.response;

public class RuleResponse {
    public String id;
    public String name;
    public String content;
}
