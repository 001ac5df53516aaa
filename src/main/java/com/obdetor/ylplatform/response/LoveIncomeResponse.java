/*
 * Wraps a list of income entries under data, one entry per record.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class LoveIncomeResponse {
    public List<LoveIncome> data;//月收益

    /**
     * LoveIncome is a non-static inner class, so each instance needs an enclosing
     * LoveIncomeResponse and is built as outer.new LoveIncome().
     */
    public class LoveIncome {
        public String id;
        public String money;
        public String create_time;
        public String type_str;//活动名称
        public int type_e;//活动
    }
}
