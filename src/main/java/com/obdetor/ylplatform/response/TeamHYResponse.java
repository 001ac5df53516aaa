/*
 * Carries a list of user records, each a flat set of public fields covering account, location,
 * review flags, balances and profile data. There are no methods and no nested objects inside a
 * record, so every value is read directly from its field.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class TeamHYResponse {

    /**
     * Null until assigned, since no initializer creates an empty list.
     */
    public List<TeamHY> data;

    /**
     * Declared static, so instances exist on their own without an enclosing TeamHYResponse.
     */
    public static class TeamHY {

        public String id;
        public String username;
        public String nickname;
        public String  password;
        public String mobile;
        public String  avatar;
        public int level;
        public String  birthday;
        public String  openid;
        public int t_check;
        public int consult_state;
        public String marriage;
        public int marriage_pid;
        public String  constellation;
        public String  love_img;
        public String house;
        public String  car;
        public String  bio;
        public int  recommend;
        /**
         * The amounts from freeze_money through withdrawal are Strings, so sums or comparisons
         * need parsing to a number first. Double.parseDouble throws NumberFormatException on text
         * that is not a number, and on null it throws an exception as well.
         */
        public String  freeze_money;
        public String  money;
        public String  recharge;
        public String  commision;
        public String  out_money;
        public String  withdrawal;
        public int  score;
        public int  group_id;
        public String joinip;
        public int  is_conceal;
        public String  jointime;
        public String   prevtime;
        public String   loginip;
        public String  logintime;
        public String  school;
        public String email;
        public int   loginfailure;
        public int  roles;
        public int   successions;
        public int  maxsuccessions;
        public String   salt;
        public int   status;
        public String  lid;
        public int   pid;
        public int  p_pid;
        public int   province_id;
        public int   city_id;
        public String    city_name;
        /**
         * district_id is a long while province_id and city_id are int, so code copying these ids
         * between variables must widen or narrow accordingly.
         */
        public long  district_id;
        public String district_name;
        /**
         * int flags such as the *_check fields default to 0 when never set, so a 0 here cannot be
         * told apart from a value that was never filled.
         */
        public int  a_check;
        public int  provincial_check;
        public int   city_check;
        public int   district_check;
        public int   co_check;
        public int   is_other;
        public String  display_label;
        public int augur_check;
        public int  Soubrette_check;
        public int geomancer_check;
        public String updatetime;
        /**
         * createtime here and create_time further down are distinct fields and are filled
         * independently of each other.
         */
        public String  createtime;
        public String  deletetime;
        public String  permit;
        public String  code;
        public int  nmosp_check;
        public int  nms_check;
        public String   hit;
        public int  order_num;
        public int  good_percent;
        public String   imsign;
        public String   imex;
        public int is_auth;
        public String  integral;
        public String   QR_Code;
        public String  invite_code;
        public String binding_huechys;
        public String start_time;
        public String end_time;
        public String company_name;
        public String company_addr;
        public String  contact_name;
        public String  about_me;
        public String  info_me;
        public String  create_time;
        public String   province_name;
        public String  province_new_id;
        public String  city_new_id;
        public String district_new_id;
        public String  stature;
        public String  company;
        public String  annual_max;
        public String  annual_min;
        public String  love_goal;
        public String  education;
        public String  user_id;
        public String area_id;
        public String idcard_front_img;
        public String idcard_back_img;
        public String age;
        public int   gender;
        public int user_consult_id;
        public String  matrimonial_vip;
        public String   vip_type;
        public String   matrimonial_real_status;
        public int matrimonial_status;
        public String default_addr_id;
        public String default_bank_id;
        public String token;
    }
}
