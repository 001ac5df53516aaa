/*
 * Wraps a list of activity records; each record is a static nested Serializable class with public
 * fields and no behavior.
 */
package com.obdetor.ylplatform.response;

import java.io.Serializable;
import java.util.List;

/**
 * 活动列表
 */
public class ActivityListResponse {
    public List<ActivityList> data;
    public static class ActivityList implements Serializable {
        public String id;
        public String name;
        public String cover_image;
        public String start_time;
        public String remark;
        public String money;
        public String is_activity;
        public String create_time;
        public String address;
        public String detail_image;
        public String user_id;
        /**
         * limit_num and remain_num are ints and read 0 when never set, while money and the time
         * fields are strings.
         */
        public int limit_num;
        public int remain_num;
    }
}
