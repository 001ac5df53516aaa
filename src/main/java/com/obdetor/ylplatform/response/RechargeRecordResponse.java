/*
 * Wraps balance-change records. before and after are Strings, createtime is a long and create_time
 * is a String.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class RechargeRecordResponse {
    public List<RechargeRecord> data;

    /**
     * RechargeRecord is non-static, so it needs an enclosing instance and is built as outer.new
     * RechargeRecord().
     */
    public class RechargeRecord {
        public String id;
        public String user_id;
        public int type;
        public String money;
        public int pay_way;
        public String create_time;
        public String before;
        public String after;
        public String memo;
        public int duration;
        public int is_divide;
        public long createtime;
    }
}
