/*
 * Wraps a list of order rows under data; each Order is a static nested class with public fields
 * and no behaviour.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class OrderResponse {
    public List<Order> data;

    public static class Order {
        public String id;
        public String sn;
        public String out_sn;
        public String user_id;
        /**
         * class_id_p, class_id and course_id are Strings here, while LoveOrderResponse's LoveOrder
         * keeps all three as ints, so shared handling needs conversions.
         */
        public String class_id_p;
        public String class_id;
        public int pay_status;
        public int price_unit;
        public String start_time;
        public String end_time;
        public int cate;
        public String course_id;
        public String class_two_name;
        public String divide;
        public String gift_id;
        public String love_gift_id;
        public String chat_id;
        public int duration;
        public String room_time;
        public String createtime;
        public String updatetime;
        public String deletetime;
        /**
         * cancel_user_id is a String here but an int in both OrderDetailsResponse and LoveOrder.
         */
        public String cancel_user_id;
        public String consult_id;
        public String consult_user_id;
        public int pay_way;
        public String discount;
        public double total_price;
        public String class_two_id;
        public String package_id;
        public String package_price;
        public String vip_id;
        public String create_time;
        public String class_name_p;
        public String class_name;
        public String consult_name;
        public int pay_channel;
        public int type;
        public String username;


    }
}
