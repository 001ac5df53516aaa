/*
 * Wraps a list of browse-history records, each a static nested HistoryList holding a user profile
 * along with browse and collection markers. Because HistoryList is static, it can be built without
 * an enclosing HistoryListResponse. The fields are public and there are no methods, so nothing
 * derives or checks them; ints and longs read 0 and strings null until assigned.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 浏览记录
 */
public class HistoryListResponse {

    public List<HistoryList> data;
    public static class HistoryList {
        /**
         * id is a string while browse_id is a separate int.
         */
        public String id;
        public String QR_Code;
        public int Soubrette_check;
        public int a_check;
        public String about_me;
        public String age;
        public String annual_max;
        public String annual_min;
        public String area_id;
        public int augur_check;
        public String avatar;
        public String recharge;
        public String binding_huechys;
        public String hit;
        public String createtime;
        /**
         * is_collect and collect are two separate int fields, and is_attention is a third; setting
         * one leaves the others unchanged.
         */
        public int is_collect;
        public String user_id;
        public String nickname;
        public String deletetime;
        public String code;
        public int co_check;
        public String commision;
        public String jointime;
        public String company;
        public String company_addr;
        public String company_name;
        public String joinip;
        public String constellation;
        public int consult_state;
        public String contact_name;
        public String create_time;
        public String default_addr_id;
        public String default_bank_id;
        public String display_label;
        public String email;
        public String end_time;
        public String freeze_money;
        public int gender;
        public int geomancer_check;
        public int good_percent;
        public int group_id;
        public String house;
        public String idcard_back_img;
        public String idcard_front_img;
        public String imex;
        public String imsign;
        public String info_me;
        /**
         * integral is a string here but an int in HN, so the same value can't be copied across
         * without conversion.
         */
        public String integral;
        public String invite_code;
        public int is_conceal;
        public int is_other;
        public String loginip;
        public String logintime;
        public String love_goal;
        public String marriage;
        public String matrimonial_real_status;
        public String matrimonial_status;
        public String matrimonial_vip;
        public int maxsuccessions;
        public String mobile;
        /**
         * money, freeze_money, out_money and recharge are strings that need parsing before
         * arithmetic.
         */
        public String money;
        public String out_money;
        public String password;
        public String province_new_id;
        public String district_new_id;
        public int level;
        public int nmosp_check;
        public int nms_check;
        public int order_num;
        public int p_pid;
        public int pid;
        public String permit;
        public String prevtime;
        /**
         * district_id is a long, while province_id and city_id are ints and the *_new_id fields
         * are strings.
         */
        public long district_id;
        public String education;
        public int city_id;
        public String birthday;
        public int district_check;
        public String city_name;
        public String district_name;
        public String love_img;
        public int province_id;
        public String province_name;
        public int provincial_check;
        public int recommend;
        public int roles;
        public String salt;
        public String school;
        public int score;
        public String stature;
        /**
         * start_time and end_time are strings with no ordering enforced between them.
         */
        public String start_time;
        public int status;
        public int successions;
        public int browse_id;
        public int t_check;
        public String token;
        public String updatetime;
        public int user_consult_id;
        public String username;
        public String vip_type;
        public String withdrawal;
        public String bio;
        public String car;
        public int city_check;
        public String city_new_id;
        public int collect;
        public int is_attention;
        public String lid;
        public int loginfailure;
        /**
         * marriage_pid is an int, separate from the string marriage field.
         */
        public int marriage_pid;
        public String openid;
    }
}
