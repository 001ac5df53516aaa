/*
 * Holds a list of blacklist or complaint entries, each carrying a nested Username_info with the
 * related user's profile. Black and Username_info are both static nested classes of plain public
 * fields, so either can be constructed on its own, and nothing checks or links their values. The
 * list, the nested profile and every String field start as null until assigned, while int and long
 * fields start at 0.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 添加/解除黑名单
 */
public class BlackResponse {
    public List<Black> data;
    /**
     * Username_info gathers account, profile, location and money fields of one user; many numbers
     * such as money, integral and out_money are kept as strings and need parsing before
     * arithmetic.
     */
    public static class Username_info {
        public String joinip;
        public String jointime;
        public String salt;
        public String annual_max;
        public int good_percent;
        public String province_new_id;
        public String imsign;
        public int loginfailure;
        public String createtime;
        public String openid;
        public String loginip;
        public int successions;
        public String mobile;
        public String nickname;
        public String district_new_id;
        public String logintime;
        public String updatetime;
        public String invite_code;
        public String vip_type;
        public String QR_Code;
        public String annual_min;
        public String bio;
        public int level;
        public String password;
        public String about_me;
        public String out_money;
        public String age;
        public String lid;
        public int augur_check;
        public String code;
        public String company_name;
        public String recharge;
        public int maxsuccessions;
        public int status;
        public String imex;
        public String company;
        public String commision;
        public String contact_name;
        public String birthday;
        public String house;
        public String stature;
        public String info_me;
        public String deletetime;
        /**
         * frezee_money and freeze_money are two separate String fields; setting one leaves the
         * other unchanged.
         */
        public String frezee_money;
        public String id;
        public String car;
        public String username;
        public String withdrawal;
        public int gender;
        public String token;
        public int is_other;
        public String avatar;
        public int score;
        /**
         * city_new_id is a String while city_id is an int, so the two location identifiers are
         * read separately.
         */
        public String city_new_id;
        public String company_addr;
        public String area_id;
        public int Soubrette_check;
        public int a_check;
        public int city_check;
        public int city_id;
        public String city_name;
        public int co_check;
        public String constellation;
        public int consult_state;
        public String create_time;
        public String default_addr_id;
        public String default_bank_id;
        public String display_label;
        public int district_check;
        /**
         * district_id is the one long among the location ids here; province_id and city_id are
         * ints.
         */
        public long district_id;
        public String district_name;
        public String education;
        public String email;
        public String end_time;
        public String freeze_money;
        public int geomancer_check;
        public int group_id;
        public String hit;
        public String idcard_back_img;
        public String idcard_front_img;
        public String integral;
        public int is_conceal;
        public String love_goal;
        public String love_img;
        public String marriage;
        public String matrimonial_real_status;
        public String matrimonial_status;
        public String matrimonial_vip;
        public String money;
        public int nmosp_check;
        public int nms_check;
        public int order_num;
        public int p_pid;
        public String permit;
        public int pid;
        public String prevtime;
        public int province_id;
        public String province_name;
        public int provincial_check;
        public int recommend;
        public int roles;
        public String school;
        public String start_time;
        public int t_check;
        public int user_consult_id;
    }


    /**
     * Black describes one entry; user_id and consult_id are ints, and username_info is null until
     * a nested profile is assigned.
     */
    public static class Black {
        public int consult_id;
        public int id;
        public int type;

        public int user_id;
        public String createtime;
        public String updatetime;
        public String deletetime;
        public String c_content;
        public Username_info username_info;
        public String is_hide;
        public String order_id;
        public String complaint_category_id;
        public String complaint_category_name;
        public String img_video;
        /**
         * create_time and the createtime, updatetime and deletetime strings are independent fields
         * with no link enforced between them.
         */
        public String create_time;
    }
}
