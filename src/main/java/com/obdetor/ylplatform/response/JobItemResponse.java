/*
 * Lists job categories as static nested JobItem records; order and is_del are ints while
 * is_certificate is a string.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 职业分类
 */
public class JobItemResponse {
    public List<JobItem> data;

    public static class JobItem {
        public String name;
        public String id;
        public String is_certificate;
        public int is_del;
        public String answer;
        public int order;
        public String image;
        public String class_id;
    }
}
