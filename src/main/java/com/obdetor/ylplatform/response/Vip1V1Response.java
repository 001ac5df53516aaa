/*
 * Describes one plan entry with price, coupon and privilege fields.
 */
package com.obdetor.ylplatform.response;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable without a serialVersionUID, so Java computes one from the class shape;
 * adding or removing a field makes earlier serialized objects unreadable. The privileges list must
 * also hold a Serializable List implementation when written.
 */
public class Vip1V1Response implements Serializable {

    public int min_month;
    public int level;
    public int type;
    public int groups;
    public String id;
    public String price;
    public String coupon_ids;
    public String price_detail;
    public int privilege_m;
    public int privilege_e;
    public int coupons;
    public int vip_groups;
    public String status;
    public List<String> privileges;
    public String created_at;
    public String deleted_at;
    public String updated_at;
    public int union_id;
    public int voice_max_time;
    public int video_max_time;
    public String vip;





}
