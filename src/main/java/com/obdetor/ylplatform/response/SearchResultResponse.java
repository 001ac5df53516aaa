/*
 * Collects search results in five lists. data holds the SearchResult entries defined below, and
 * the other four lists reuse element types from other response classes. Any list the caller has
 * not filled reads null, so each list needs its own null check before iteration.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class SearchResultResponse {
    public List<SearchResult> data;
    // the result tabs of the deals search (SearchResultFragment)
    public List<HomeRecommendDataResponse> deal_data;
    public List<HomeFreeDataResponse> company_data;
    public List<ShowTimeDataResponse> dynamic_data;
    public List<UserResponse> user_data;

    public static class SearchResult {
        public String id;
        public String user_id;
        public String email;
        public int status;
        public String intro;
        public int level;
        public String address;
        public int gender;
        public int fan;
        public int hot;
        public int v_num;
        /**
         * createtime is an int here, while updatetime and deletetime are Strings, so the three
         * times need different handling.
         */
        public int createtime;
        public String updatetime;
        public String deletetime;
        public String compnay;
        public String card_b_img;
        public String card_f_img;
        public String qualification;
        public String consult_tel;
        public String work_time;
        public String slogan;
        public String start;
        public String end;
        public String extrajson;
        /**
         * offline, fan and server_time are ints here, while SearchTeacherResponse's Teachers keeps
         * fan and server_time as Strings.
         */
        public int offline;
        public String license;
        public String join;
        public String business_license;
        public String head_img;
        public String idcard;
        public int server_time;
        public int browse_total;
        public int service_total;
        public String pics;
        public String price;
        public String reducible_time;
        public String class_id;
        public int state;
        public int special;
        public String area_id;
        public String class_name;
        public int certificate_id;
        public String certificate_img;
        public String certificate_title;
        public String consult_name;
        public String cover;
        public String info;
        public String job;
        public String short_video;
    }
}
