/*
 * Lists courses; Course is a non-static inner class, so each needs an enclosing CourseResponse
 * instance, and unlike CourseDetailsResponse it is not Serializable.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 课堂列表
 */
public class CourseResponse {
    public List<Course> data;
    public class Course{
        public long createtime;
        public String updatetime;
        public int type;
        public String cover_img;
        public String deletetime;
        public String create_time;
        public String id;
        public String introductory;
        public String user_id;
        public int state;
        public int up_down;
        public String name;
        public int section_sum;
        public int is_buy;
        public String consult_id;
        /**
         * price is an int, as are the is_buy and is_free flags, all 0 when unset.
         */
        public int price;
        public int is_free;
    }
}
