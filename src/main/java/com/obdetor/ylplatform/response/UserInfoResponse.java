/*
 * Describes one user as a wide set of public fields covering account, location, review flags,
 * balances and personal profile, plus a nested ConsultInfo record and a list of ShareDataResponse
 * entries. Values are set and read directly on the fields; nothing in the class validates or
 * derives them. Several concepts appear in two spellings or two types, so a maintainer must pick
 * the field that the filling code actually populates.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class UserInfoResponse {

    public int is_auth;
    public String code;
    public int is_conceal;
    public String imsign;
    public String imex;
    public int nmosp_check;
    public int nms_check;
    public String id;
    public String username;
    public String nickname;
    public String password;
    public String salt;
    public String mobile;
    public String avatar;
    /**
     * gender is a String here while ConsultInfo.gender and TeamHYResponse.TeamHY.gender are int,
     * so values cannot be assigned across without conversion.
     */
    public String gender;
    public int level;
    public String birthday;
    public String bio;
    public String money;
    public int score;
    public int successions;
    public int maxsuccessions;
    public String prevtime;
    public String loginip;
    public String logintime;
    public String joinip;
    public String jointime;
    /**
     * status is a String here, whereas the nested ConsultInfo.status is an int.
     */
    public String status;
    public String disposableMoney;
    public String walletMoney;
    public int data_completion;
    /**
     * is_admin is the only boolean in the class and defaults to false when never set.
     */
    public boolean is_admin;
    public String love_img;
    public int love_id;
    public String love_goal;
    public String car;
    public int loginfailure;
    /**
     * p_pid and pid are Strings here but int in TeamHYResponse.TeamHY, so copying between the two
     * needs parsing.
     */
    public String p_pid;
    public String pid;
    public String lid;
    public String city_name;
    public String city_new_id;
    public long district_id;
    public String district_name;
    public String district_new_id;
    public String province_new_id;
    public String area_id;
    public int a_check;
    public int provincial_check;
    public int city_check;
    public int district_check;
    public int co_check;
    public int is_other;
    public String display_label;
    public int Soubrette_check;
    public int group_id;
    public int roles;
    public String createtime;
    public String create_time;
    public String updatetime;
    public String deletetime;
    public String permit;
    public String house;
    public int t_check;
    public int consult_state;
    public String hit;
    public int recommend;
    public String recommend_num;
    /**
     * freeze_money and frezee_money are two independent fields; setting one leaves the other
     * untouched, so reads must use whichever one was filled.
     */
    public String freeze_money;
    public String frezee_money;
    public String recharge;
    public String commision;
    public String out_money;
    public String withdrawal;
    public String today_income;
    /**
     * total_money is a double while money, today_income and the other amounts are Strings, so
     * mixing them needs parsing. The double can also show binary rounding, for example 0.1 + 0.2
     * giving 0.30000000000000004.
     */
    public double total_money;
    public String integral;
    public String QR_Code;
    public String default_addr_id;
    public String default_bank_id;
    /**
     * marriage_pid is a String here but an int in TeamHYResponse.TeamHY.
     */
    public String marriage_pid;
    public int user_consult_id;
    public String matrimonial_status;
    public String matrimonial_real_status;
    public String matrimonial_vip;
    public String age;
    public String stature;
    public String info_me;
    public String education;
    public String school;
    public String about_me;
    public String constellation;
    public String marriage;
    public String contact_name;
    public String company;
    public String company_name;
    public String company_addr;
    public String annual_max;
    public String annual_min;
    public String email;
    public String openid;
    public String invite_code;
    public String binding_huechys;
    public String start_time;
    public String end_time;
    public String idcard_front_img;
    public String idcard_back_img;
    public String vip_type;
    public String token;
    public int offline;
    public int video_price;
    public int voice_price;
    /**
     * Null until assigned, so code reading its fields must check for null first.
     */
    public ConsultInfo consult_info;
    /**
     * Holds ShareDataResponse objects and stays null until assigned.
     */
    public List<ShareDataResponse> role_play;
    public int ut_state;
    public String union_id;
    public String mengzhu_id;

    public static class ConsultInfo {

        public String class_name;
        public String class_two_id;
        public String class_two_name;
        public String end;
        public int status;
        public String start;
        public String createtime;
        public int price;
        public int id;
        public int state;
        public int level;
        public String class_id;
        /**
         * user_id is a long, wide enough for ids beyond the int limit of 2147483647.
         */
        public long user_id;
        public int is_free;
        public int is_coupon;
        public int is_receiving;
        public String extrajson;
        public int is_refresh;
        public int hot;
        public String head_img;
        public String job;
        public String cover;
        public String reducible_time;
        public int fan;
        public int t_fan;
        public int t_num;
        public int t_server_time;
        public String updatetime;
        public String intro;
        public String idcard;
        public String card_f_img;
        public String card_b_img;
        public String certificate_img;
        public String certificate_title;
        public String business_license;
        public String license;
        public String qualification;
        public int gift_coupon;
        public int service_total;
        public String deletetime;
        public int consult_coupon;
        public String short_video;
        public int browse_total;
        public String pics;
        /**
         * job_id is an int here but a String in TeamAllResponse.Info.
         */
        public int job_id;
        public String info;
        public int server_time;
        public String certificate_id;
        public int offline;
        public String work_time;
        public int v_num;
        public String address;
        public String area_id;
        public String compnay;
        public String consult_name;
        public String consult_tel;
        public String email;
        public String expert;
        public int gender;
        public String join;
        public String sign_path;
        public String slogan;
    }
}
