/*
 * Groups a user's goods into four separate lists, video, voice, text and special, all of the same
 * static nested Goods type, alongside an int offline flag.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 我的商品列表
 */
public class GoodsResponse {

    public int offline;
    public List<Goods> video;
    public List<Goods> voice;
    public List<Goods> text;
    public List<Goods> special;
    public static class Goods {
        public String s_time;
        public String name;
        public String id;
        public int type;
        public int consult_id;
        /**
         * price is a double while s_price and price_unit are strings, so they are read separately.
         */
        public double price;
        public String createtime;
        public String extra;
        public int status;

        public String cover;
        public String class_id;
        public String updatetime;
        public int coupon;
        public String start_time;
        public String intro;
        public String class_two_id;
        public String deletetime;
        public String price_unit;
        public String class_two_name;
        public String end_time;
        public String user_id;

        public String s_price;
    }
}
