/*
 * Wraps a list of Teachers entries under data. Each is a static nested class with public profile,
 * certificate, price and counter fields and no methods.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class SearchTeacherResponse {
    public List<Teachers> data;

    public static class Teachers {
        public String id;
        public String class_id;
        public String class_two_id;
        public String card_f_img;
        public String card_b_img;
        public String license;
        public String idcard;
        public int certificate_id;
        public String certificate_title;
        public String extrajson;
        public String certificate_img;
        public String user_id;
        public String head_img;
        public String address;
        public int gender;
        public String compnay;
        public String email;
        public String qualification;
        public String work_time;
        public int browse_total;
        public String pics;
        public String slogan;
        public String price;
        public String start;
        public String info;
        public String join;
        public String reducible_time;
        public String business_license;
        public String expert;
        /**
         * fan is a String here, while SearchResult and TeacherDetailsResponse keep fan as an int.
         * Code shared across them must parse it, and Integer.parseInt throws NumberFormatException
         * on empty or non-numeric text.
         */
        public String fan;
        public int hot;
        public String consult_tel;
        public int service_total;
        /**
         * server_time is a String here but an int in SearchResult and TeacherDetailsResponse.
         */
        public String server_time;
        public String consult_name;
        public int offline;
        public String cover;
        public int v_num;
        public int level;
        public String intro;
        public String short_video;
        public int special;
        public int state;
        public int createtime;
        public String updatetime;
        public String deletetime;
        public String area_id;
        public String class_name;
        public String class_two_name;
        public String job;//工作情况
        public int status;
        public String end;//工作时间
    }
}
