/*
 * Groups profile, certification, pricing and counter values for one record. Every field is private
 * and the class declares no methods, so only reflection can read or write its values.
 */
package com.obdetor.ylplatform.response;

public class UnionTeacherResponse {

    /**
     * t_fan and t_server_time are kept apart from fan and server_time further down; nothing in the
     * class links the two sets.
     */
    private int t_num;

    private int t_fan;

    private int t_server_time;

    private int id;
    private int user_id;
    private int status;
    private int union_id;
    private int level;
    private String class_id;
    private String class_name;
    private String class_two_id;
    private String class_two_name;
    private String expert;
    private int hot;
    private String area_id;
    private String job_id;
    private String job;
    private String slogan;
    private String intro;
    private String info;
    private String qualification;
    /**
     * price is an int here, so fractional amounts cannot be held; the Info record in
     * TeamAllResponse keeps price as a String instead.
     */
    private int price;
    private String reducible_time;
    private String head_img;
    private String idcard;
    /**
     * certificate_id is a String here, while TeamAllResponse.Info holds it as an int.
     */
    private String certificate_id;
    private String certificate_img;
    private String card_f_img;
    private String cover;
    private String card_b_img;
    private String license;
    private int service_total;
    private String createtime;
    private String updatetime;
    private String deletetime;
    private int v_num;
    private int fan;
    private int browse_total;
    private int server_time;
    private String email;
    private int state;
    private String extrajson;
    private int is_refresh;
    //抢单状态
    private int is_receiving;
    private int offline;
    private String business_license;
    //是否有优惠券
    private int is_coupon;

    private String consult_name;


    private String compnay;
    private String consult_tel;
    private int gender;
    //认证标题
    private String certificate_title;
    private int is_free;
    //赠送优惠券总数
    private int gift_coupon;
    private int consult_coupon;
    private String short_video;
    private String pics;
    private String work_time;
    private String join;
    private String address;
    private String start;
    private String end;
}
