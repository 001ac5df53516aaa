/*
 * Holds one page of news entries plus paging counters. The entries sit in data, while
 * current_page, per_page, total and last_page give the page's position within the full set.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class UnionNewsResponse {

    public int current_page;
    public List<UnionNews> data;
    public int per_page;
    public int total;
    public int last_page;

    public static class UnionNews {
        public String id;
        public String title;
        public String cover;
        public String content;
        public int union_id;
        public int sort;
        public String updated_at;
        public String created_at;
        public String deleted_at;
        public int status;

    }
}
