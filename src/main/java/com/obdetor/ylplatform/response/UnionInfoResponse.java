/*
 * Plain field holder with no methods. Its recharge amount is a String, so arithmetic needs parsing
 * first.
 */
package com.obdetor.ylplatform.response;

public class UnionInfoResponse {
    public String id;
    public String name;
    public String title;
    public String cover;
    public String content;
    public String  normal_matchmaker_upgrade_recharge_money;

}
