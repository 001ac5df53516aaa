/*
 * Holds one order's details as public fields. id, cate, type, duration and the pay fields are
 * ints, while total_price and price_unit are doubles.
 */
package com.obdetor.ylplatform.response;

public class OrderDetailsResponse {
    public int id;
    public int cate;
    public String sn;
    public String consult_id;
    public String consult_user_id;
    public String user_id;
    public String class_two_name;//二级标签
    public String out_sn;
    public String consult_name;
    public int course_id;
    public String class_id_p;
    public String class_id;
    public String class_name_p;
    public String class_name;

    /**
     * total_price and price_unit are doubles, so arithmetic on them is binary floating point. For
     * example, 0.1 + 0.2 yields 0.30000000000000004, so round values before showing them.
     */
    public double total_price;
    public double price_unit;
    public int type;
    public int duration;
    public String gift_id;
    public String love_gift_id;
    public String vip_id;
    public String divide;
    public String discount;
    public String package_price;
    public String package_id;
    public int counpon_time;
    public int cancel_user_id;
    public String chat_id;
    public String room_time;

    public String start_time;//开始时间
    public String end_time;//结束时间

    public String create_time;
    public String createtime;
    public String updatetime;
    public String deletetime;

    public int pay_status;
    public int pay_channel;
    public int pay_way;
    public String username;


}
