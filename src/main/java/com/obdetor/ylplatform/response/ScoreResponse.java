package com.obdetor.ylplatform.response;

/**
 * 积分记录: one line of uc_account/account_point: what it was for, when, and the points
 * (signed text, e.g. "+5").
 */
public class ScoreResponse {
    public String info;
    public String create_time;
    public String point;
}
