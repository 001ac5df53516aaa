/*
 * Wraps a list of order records under data, each a LoveOrder holding ids, payment values, times
 * and category fields.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class LoveOrderResponse {
    public List<LoveOrder> data;

    public static class LoveOrder {
        public String id;
        public String sn;
        public String out_sn;
        public String user_id;
        public int pay_status;
        public int price_unit;
        public String start_time;
        public String end_time;
        public int cate;
        public int counpn;
        public int divide;
        public String gift_id;
        public String love_gift_id;
        public String group_id;
        public String chat_id;
        public String room_time;
        /**
         * createtime and create_time are two separate Strings.
         */
        public String createtime;
        public String updatetime;
        public String deletetime;
        public int cancel_user_id;
        public String consult_id;
        public String consult_user_id;
        public int pay_way;
        public String discount;
        /**
         * total_price, discount and package_price are Strings here. OrderResponse keeps
         * total_price as a double, and OrderDetailsResponse keeps both total_price and price_unit
         * as doubles, so code shared between the order classes needs conversions.
         */
        public String total_price;
        public int class_id_p;
        public int class_id;
        public String share_uid;
        public String package_id;
        public String package_price;
        public String vip_id;
        public String create_time;
        public int course_id;
        public int duration;
        public String class_name_p;
        public String class_name;
        public int love_activity_id;
        public String love_name;
        public int gift_bag;
        public int type;
        public String username;
    }
}
