/*
 * Wraps ranked entries. Each Rank has a price String and a nested Info with avatar and username,
 * and that Info reads null unless set.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class RankResponse {
    public List<Rank> data;

    public static class Rank {
        public String consult_user_id;
        public String price;
        public Info info;
    }

    public static class Info {
        public String avatar;
        public String username;
    }
}
