/*
 * Wraps a list of records of its own inner type HN, which is distinct from HNResponse.HN despite
 * the same simple name, so code must refer to JSResponse.HN to get these fields. Being non-static,
 * each HN needs an enclosing JSResponse to be constructed.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class JSResponse {

    public List<HN> data;

    public class HN {

        public String job_id;
        public String pics;
        public int offline;

        public String id;
        public String info;
        public int status;
        public String job;
        public String license;
        public String join;
        public String address;

        public String cover;
        public String class_two_id;
        public String slogan;
        public String class_id;
        public String card_f_img;
        public String head_img;
        public String compnay;
        public String email;
        public String consult_tel;
        public String deletetime;
        public String consult_name;
        public int state;
        public String card_b_img;
        public String extrajson;
        /**
         * certificate_id is a string here but an int in CollectionResponse.Collection.
         */
        public String certificate_id;
        public int browse_total;
        public String business_license;
        public String short_video;
        /**
         * is_coupon, gift_coupon and consult_coupon are separate int fields, all 0 when unset.
         */
        public int is_coupon;
        public int t_server_time;
        public String qualification;
        public String updatetime;
        public int is_refresh;
        public int union_id;
        public int gift_coupon;
        public int consult_coupon;
        public int service_total;
        public String idcard;
        public int gender;
        public String intro;
        public int t_fan;
        public int fan;
        public String work_time;
        /**
         * price is an int here, whereas Collection keeps price as a string.
         */
        public int price;
        public int t_num;
        public int is_free;
        public String class_two_name;
        public String createtime;

        public int level;
        public int v_num;
        public String class_name;
        public String expert;
        public String area_id;
        public int is_receiving;
        public String certificate_img;
        public String certificate_title;
        public int hot;
        public int server_time;
        public String start;
        /**
         * user_id is a long here, while Collection holds user_id as a string.
         */
        public long user_id;
        public String reducible_time;
        public String end;
    }
}
