/*
 * Wraps a list of user profile records of the inner type HN, each holding account, location,
 * verification flag and money fields as public values. HN is a non-static inner class, so creating
 * one requires an enclosing HNResponse instance. No methods read or check the fields; ints read 0
 * and strings read null until assigned.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * HNResponse holds only the data list, with no total field beside it.
 */
public class HNResponse {

    public List<HN> data;
    public class HN {
        /**
         * The *_check fields are separate int flags, each 0 when never set.
         */
        public int a_check;
        public int augur_check;
        public String QR_Code;
        public String deletetime;
        public int t_check;
        public String avatar;

        public String age;
        public String password;

        public int level;

        public String hometown;
        public int city_check;
        public String province_name;
        public String binding_huechys;
        public String salt;
        public String openid;
        public String nickname;
        public String job;

        public String education;
        public int good_percent;

        public String email;
        public int district_check;
        public String about_me;
        public String loginip;
        public String freeze_money;
        /**
         * province_new_id, city_new_id and district_new_id are strings, while province_id and
         * city_id are ints and district_id is a long.
         */
        public String district_new_id;
        public String createtime;
        public String updatetime;
        public String house;
        public String joinip;
        public String city_name;
        public int geomancer_check;
        public String province_new_id;
        public String lid;
        public String company;
        public String default_addr_id;
        public int consult_state;
        public String contact_name;
        public String city_new_id;
        public String idcard_back_img;
        public String idcard_front_img;
        public String join;
        public String jointime;
        public String bio;
        public int is_other;
        public String info_me;
        public int loginfailure;
        public String logintime;
        /**
         * marriage_pid is an int, separate from the string marriage field.
         */
        public int marriage_pid;

        public String start_time;
        public String stature;
        public int nms_check;
        public int gender;
        public int is_conceal;
        public String birthday;

        public int roles;

        public int city_id;
        public int status;
        public int maxsuccessions;
        /**
         * username and nickname are independent string fields.
         */
        public String  username;
        public int pid;
        public String mobile;

        public int nmosp_check;
        public String permit;

        public int Soubrette_check;
        public String code;

        public int user_consult_id;
        public int p_pid;

        public String token;
        public int successions;

        public String id;
        public String create_time;

        public String source;

        public String district_name;
        public String area_id;
        public String car;
        /**
         * money, freeze_money, out_money, recharge, withdrawal and commision are strings; integral
         * and score are ints.
         */
        public String money;
        public int province_id;
        /**
         * annual_max and annual_min are strings here, as in Username_info and HistoryList, but
         * ints in CommentResponse.
         */
        public String annual_max;
        public String annual_min;
        /**
         * baseLabel and display_label are two separate string fields.
         */
        public String baseLabel;
        public int co_check;
        public String commision;
        public String company_addr;
        public String company_name;
        public String constellation;
        public String default_bank_id;
        public String display_label;
        public long district_id;
        public String end_time;
        public int group_id;
        public String hit;
        public String imex;
        public String imsign;
        public int integral;
        public String invite_code;
        public String love_goal;
        public String love_img;
        public String marriage;
        public String matrimonial_real_status;
        public String matrimonial_status;
        public String matrimonial_vip;
        public int order_num;
        public String out_money;
        public String prevtime;
        public int provincial_check;
        public String r_address;
        public String recharge;
        public int recommend;
        public String school;
        public int score;
        public String vip_type;
        public String withdrawal;
    }
}
