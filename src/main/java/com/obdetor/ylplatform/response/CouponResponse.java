/*
 * Describes one coupon as a Serializable record; price is a string, while type, state, term and
 * call_duration are ints that read 0 when unset.
 */
package com.obdetor.ylplatform.response;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponResponse implements Serializable{
    public String updatetime;
    public int type;
    public String explain;
    public String name;
    public String deletetime;
    public String id;
    public int state;
    public String createtime;
    public String price;
    public int user_id;
    public int call_duration;
    public String create_time;
    public int term;
}
