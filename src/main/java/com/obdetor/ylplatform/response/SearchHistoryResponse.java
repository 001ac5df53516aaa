/*
 * Wraps past search entries, each with a name, a user_id and a long createtime.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class SearchHistoryResponse {
    public List<SearchHistory> data;

    public static class SearchHistory {
        public String id;
        public long createtime;
        public String name;
        public String user_id;
    }
}
