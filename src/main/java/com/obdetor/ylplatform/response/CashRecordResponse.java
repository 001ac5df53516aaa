/*
 * Lists cash withdrawal records. CashRecord is a non-static inner class, so each instance needs an
 * enclosing CashRecordResponse to be constructed.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 提现记录
 */
public class CashRecordResponse {
    public List<CashRecord> data;
    public class CashRecord {
        public String create_time;
        public String bank;
        public String deletetime;
        public int rate;
        public String updatetime;
        public long createtime;
        public String service_money;
        public String reason;
        public String reality_money;
        /**
         * money is an int while service_money and reality_money are strings, so amounts need
         * conversion before they can be combined.
         */
        public int money;
        public String check_admin_id;
        public int status;
        public int bank_id;
        public String name;
        public String checktime;
        public long user_id;
        public int id;
        public String card;
    }
}
