/*
 * Wraps a list of messages. Each Msg has an int is_read and keeps create_time as a String but
 * createtime and updatetime as longs, so the two time forms need separate handling.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class MsgResponse {
    public List<Msg> data;

    public static class Msg {
        public String id;
        public String user_id;
        public String extra;
        public String title;
        public String content;
        public int is_read;
        public String create_time;
        public long createtime;
        public long updatetime;
        public String deletetime;
    }
}
