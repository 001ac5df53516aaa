/*
 * Flattens one comment together with fields of its author, order, course and consultant into a
 * single class of public fields with no methods. Numeric values come in mixed forms: scores and
 * most ids are ints, district ids are longs, and amounts such as money and package_price are
 * strings. Every int field reads 0 and every String reads null until assigned.
 */
package com.obdetor.ylplatform.response;

/**
 * 评论
 */
public class CommentResponse {
    public int a_check;
    public int augur_check;
    public String QR_Code;
    public String deletetime;
    public int t_check;
    public String avatar;
    /**
     * cate, car and house are ints here, while Username_info and HN hold car and house as strings,
     * so values can't be copied between these classes without conversion.
     */
    public int cate;
    public int car;
    public String age;
    public String password;

    public int level;
    public int score;
    public String hometown;
    public int city_check;
    public String start_time;
    public int nms_check;
    public String sn;
    public String province_name;
    public String binding_huechys;
    public String room_time;
    public int order_id;
    public String salt;
    public int stature;
    public String openid;
    public String nickname;
    public String job;
    public int price_unit;
    public int gender;
    public int good_percent;
    public String is_hide;
    /**
     * synthesize_score sits beside major_score, punctuality_score, bearing_score and
     * average_score; all are separate ints and nothing here derives one from the others.
     */
    public int synthesize_score;
    public int duration;
    public String end_time;
    public String birthday;
    public String email;
    public int district_check;
    public String about_me;
    public String loginip;
    public String freeze_money;
    public int total_price;
    public String hit;
    /**
     * district_new_id and district_id are both longs, unlike province_new_id and city_new_id,
     * which are ints.
     */
    public long district_new_id;
    public String create_time;
    public String updatetime;
    /**
     * pay_status and pay_way are int codes that read 0 when never set.
     */
    public int pay_status;
    public String chat_id;
    public int house;
    public String joinip;
    public String city_name;
    public String money;
    public int geomancer_check;
    public int province_new_id;
    public String lid;
    public String r_address;
    public String company;
    public String default_addr_id;
    public int consult_user_id;
    public String contact_name;
    public int type;
    public int city_new_id;
    public String idcard_back_img;
    public String idcard_front_img;
    public String prevtime;
    public String bio;
    public int is_other;
    public String info_me;
    public int loginfailure;
    public int pay_way;
    public int province_id;

    public String logintime;
    public String imsign;
    public int nmosp_check;
    public String imex;
    public String code;
    /**
     * marriage and education are ints here but strings in Username_info, HN and HistoryList.
     */
    public int marriage;
    public int love_activity_id;
    public String source;
    public String token;
    public int successions;
    public String createtime;
    public int user_id;
    public String matrimonial_vip;
    public String permit;
    public int id;
    public int course_id;
    public int maxsuccessions;
    public int status;
    public String username;
    public String package_id;
    public int pid;
    public String mobile;
    public String content;
    public String share_uid;
    public int major_score;
    public int punctuality_score;
    public int recommend;
    public String vip_type;

    public int order_num;
    public String withdrawal;
    public int consult_id;
    public int co_check;
    public String vip_id;
    public int gift_bag;
    public String display_label;
    public String recharge;
    public String company_name;
    public int is_conceal;
    public String jointime;
    public int roles;
    public int divide;
    public int average_score;
    public int education;
    public int bearing_score;
    public int consult_state;
    public String class_id;
    /**
     * discount, package_price and total_price differ in type: the first two are strings and
     * total_price is an int.
     */
    public String discount;
    public String out_sn;
    public String out_money;
    public int city_id;
    public String group_id;
    public String package_price;
    public int Soubrette_check;
    public String gift_id;
    public long district_id;
    public String district_name;
    public String class_id_p;
    public String commision;
    public String class_name_p;
    public String invite_code;
    public int p_pid;
    public String love_img;
    public String love_goal;
    public String love_gift_id;
    /**
     * annual_max and annual_min are ints here, while the other profile classes keep them as
     * strings.
     */
    public int annual_max;
    public int annual_min;
    public String area_id;
    public String baseLabel;
    public int cancel_user_id;
    public String class_name;
    public String company_addr;
    public String constellation;
    public int data_completion;
    public String default_bank_id;
    public int integral;
    public int marriage_pid;
    public int matrimonial_real_status;
    public int matrimonial_status;
    public int provincial_check;
    public String school;
    public int user_consult_id;
}
