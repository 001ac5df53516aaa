/*
 * Lists collected items, each a Collection with profile, certificate, pricing and statistics
 * fields. Collection is a non-static inner class, so creating one requires an enclosing
 * CollectionResponse instance. Every field is public and there are no methods, so nothing
 * validates or derives values.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 收藏
 */
public class CollectionResponse {
    public List<Collection> data;

    public class Collection {
        public String intro;
        public int hot;
        public String card_b_img;
        /**
         * server_time and createtime are ints, while create_time, start and end are strings, so
         * time values come in mixed forms.
         */
        public int server_time;
        public String id;
        public String price;
        public String end;
        public int fan;
        public int level;
        public String info;
        public String card_f_img;
        public String extrajson;
        public String class_name;
        public int createtime;
        public int v_num;
        public String pics;
        public String cover;
        public int status;
        public String slogan;
        /**
         * is_attention is an int flag that reads 0 when never assigned.
         */
        public int is_attention;
        public String license;
        public String job;
        public String email;
        public String deletetime;
        public String start;
        public int offline;
        public String certificate_title;
        public String certificate_img;
        public String reducible_time;
        public String consult_name;
        public String compnay;
        public String class_id;
        public int certificate_id;
        public String consult_tel;
        public int gender;
        public String short_video;
        public String updatetime;
        public String user_id;
        public String business_license;
        public String work_time;
        public String area_id;
        public String attention_consult_id;
        public String attention_id;
        public String head_img;
        public String address;
        public String qualification;
        public String idcard;
        public String join;

        /**
         * service_total and browse_total are int counters with 0 as their unset value.
         */
        public int service_total;
        public int state;
        public int browse_total;
        public String create_time;
        public String job_id;
    }

}
