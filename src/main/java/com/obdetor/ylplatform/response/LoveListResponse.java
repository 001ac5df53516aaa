/*
 * Wraps a list of person summaries, each a LoveList holding many public profile, price, location
 * and check-flag fields with no behaviour. LoveList is a static nested class, so it can be created
 * without an enclosing LoveListResponse. data reads null until assigned, so callers iterating it
 * must handle null as well as an empty list.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class LoveListResponse {
    public List<LoveList> data;

    public static class LoveList {
        public String id;
        public int consult_state;
        public String end_time;
        public String nickname;
        public String username;
        public String display_label;
        public int good_percent;
        public String stature;
        public String hit;
        public String age;
        public String education;
        public String avatar;
        public int gender;
        public String imsign;
        /**
         * video_price and voice_price are Strings, so ordering prices needs parsing first.
         * Compared as text, "9" sorts after "10".
         */
        public String video_price;
        public String voice_price;
        public String city_name;

        public String district_name;
        public String province_name;
        public String password;
        public String salt;
        public String money;
        public String email;
        public String freeze_money;
        public String out_money;
        public String bio;
        public int score;
        public int successions;
        public int maxsuccessions;
        public String createtime;
        public String updatetime;
        public String deletetime;
        public String QR_Code;
        public String token;
        public String code;
        public int group_id;
        public int recommend;
        public String lid;
        public String annual_max;
        public String annual_min;
        public String house;
        public String school;
        public String company;
        public String company_addr;
        public String car;
        public String marriage;
        public String love_goal;
        public String area_id;
        /**
         * city_id and province_id are int and district_id is long, while the *_new_id fields stay
         * Strings. Comparing an id with its *_new_id counterpart therefore needs a conversion.
         */
        public int city_id;
        public String city_new_id;
        /**
         * collect is an int, so an entry that was never given a value reads 0.
         */
        public int collect;
        public String birthday;
        public String openid;
        public String info_me;
        public String about_me;
        /**
         * create_time and createtime are two separate Strings.
         */
        public String create_time;

        public String district_new_id;
        public String matrimonial_status;
        public String matrimonial_vip;
        public String matrimonial_real_status;
        public String joinip;
        public String jointime;
        public String loginip;
        public String logintime;

        public String love_img;

        public int is_other;
        public int province_id;
        public int vip;
        public int vip_plus;

        public int user_consult_id;
        public String integral;
        public int status;

        public String invite_code;
        public String withdrawal;
        public long district_id;
        public String vip_type;

        public int Soubrette_check;
        public int a_check;
        public int augur_check;
        public int city_check;
        public int co_check;
        public String commision;
        public String company_name;
        public String constellation;
        public String contact_name;
        public String default_addr_id;
        public String default_bank_id;
        public int district_check;
        public int geomancer_check;
        public String idcard_back_img;
        public String idcard_front_img;
        public String imex;
        public int is_conceal;
        public int level;
        public int loginfailure;
        public int marriage_pid;
        public String mobile;
        public int nmosp_check;
        public int nms_check;
        /**
         * offline is a String here, while SearchResult and SearchTeacherResponse's Teachers keep
         * offline as an int.
         */
        public String offline;
        public int order_num;
        public int p_pid;
        public String permit;
        public int pid;
        public String prevtime;
        public String province_new_id;
        public int provincial_check;
        public String recharge;
        public int roles;
        public String start_time;
        public int t_check;

    }
}
