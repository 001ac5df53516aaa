/*
 * Wraps a list of bank card records; each card is a static nested Serializable class, so it can be
 * constructed without an enclosing BankCardResponse.
 */
package com.obdetor.ylplatform.response;

import java.io.Serializable;
import java.util.List;

/**
 * 银行卡列表
 */
public class BankCardResponse {
    public List<BankCard> data;
    public static class BankCard implements Serializable {
        public String updatetime;
        public String other_no;
        public String sign_state;
        public String idNo;
        public String name;
        public String sign_url;
        public String transaction_password;
        public String bank;
        public String deletetime;
        public int state;
        public String card;
        public int user_id;
        /**
         * is_default and state are ints that read 0 on a card whose values were never assigned.
         */
        public int is_default;
        public String mobile;
        public String id;
        public String createtime;
    }
}
