/*
 * Lists banks; Bank is a static nested class holding display and code fields, with create_time as
 * a long.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 银行列表
 */
public class BankResponse {
    public List<Bank> data;

    public static class Bank {
        public String picSrc;
        public long create_time;
        public String bank_name;
        public String bgcolor;
        public int id;
        public String bank_short_name;
        public String bank_code;
    }
}
