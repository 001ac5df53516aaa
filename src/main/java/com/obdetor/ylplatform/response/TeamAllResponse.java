/*
 * Holds a list of team members, each with an optional nested profile object. The class is a plain
 * field holder with no methods, so whatever fills it writes straight into the public fields.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class TeamAllResponse {

    /**
     * Stays null until assigned, since no initializer creates an empty list, so callers should
     * check for null before iterating.
     */
    public List<TeamAll> data;

    public static class TeamAll {
        public String avatar;

        public String id;

        public int consult_state;

        public int t_check;

        public String mobile;


        public String username;

        public int a_check;

        public String nickname;

        /**
         * Refers to the sibling static class Info rather than an inner instance class, so an Info
         * can be created and filled without any TeamAll around it.
         */
        public TeamAllResponse.Info info;


    }

    public static class Info {
        public String id;
        public String user_id;
        public int service_total;
        public String area_id;
        public String class_id;
        public String job_id;
        public String compnay;
        public String consult_name;
        public String consult_tel;
        public String email;
        public String address;



        public String start;

        /**
         * price is a String, so numeric comparison or sorting needs parsing first; lexical order
         * would put "100" before "20".
         */
        public String price;

        public int level;

        public String pics;

        public String end;

        public String license;

        public String head_img;

        public String idcard;

        public String certificate_img;

        public String card_f_img;

        public String cover;

        public String card_b_img;

        public int gender;

        public int state;

        public String extrajson;

        public String intro;

        public String work_time;

        public String reducible_time;
        public int status;
        public String business_license;
        public String certificate_title;





        public String qualification;

        public String slogan;
        public int offline;

        public String class_name;

        public String short_video;

        public int browse_total;

        public String join;

        public int server_time;

        public String info;

        public int certificate_id;

        public int v_num;

        public int fan;

        public int hot;
        public int createtime;
        public String updatetime;
        public String deletetime;
        public String job;




    }


}
