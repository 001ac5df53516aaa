/*
 * Describes a course with its sections, both as a flat section list and grouped under named
 * UnionSection entries whose lists hold the same Section type. All three classes implement
 * Serializable; Section and UnionSection are non-static inner classes, so serializing one also
 * serializes its enclosing CourseDetailsResponse.
 */
package com.obdetor.ylplatform.response;

import java.io.Serializable;
import java.util.List;

/**
 * 课程详情
 */
public class CourseDetailsResponse implements Serializable {

    /**
     * createtime is a long and create_time a String; they are separate fields.
     */
    public long createtime;
    public String updatetime;
    public int type;
    public String cover_img;
    public String deletetime;
    public String create_time;
    public String id;
    public String introductory;
    public String user_id;
    public int up_down;
    public String name;
    public String consult_name;
    public int section_sum;
    /**
     * is_buy and is_free are ints here, whereas Section.is_free is a string.
     */
    public int is_buy;
    public String consult_id;
    public int price;
    public int is_free;

    public List<Section> section;
    public String buyNum;
    public List<UnionSection> union_section;

    public class UnionSection implements Serializable{
        public String name;
        public List<Section> list;

    }

    public class Section implements Serializable{
        public long createtime;
        public String updatetime;
        public String content;
        public String deletetime;
        public String intro;
        public String create_time;
        public String id;
        public String course_id;
        public String name;
        public String user_id;
        public String url;
        public int state;
        public String sort;
        public String is_free;
        public String avatar;
    }
}
