package com.obdetor.ylplatform.response;

import java.io.Serializable;
import java.util.List;

/**
 * 活动 list item (deals/index with deal_type 0 official, 1 private). An official activity lists
 * its merchants in deal_company.
 */
public class HomeRecommendDataResponse implements Serializable {
    public String deal_id;
    public String deal_type;//	0 官方, 1 私人
    public String deal_title;
    public String deal_cate;
    public String deal_create_time;
    public String deal_begin_time;
    public String deal_end_time;
    public String deal_address;
    public String deal_price;
    public String deal_status;
    public String deal_image;
    public List<Merchant> deal_company;
    public String user_name;
    public String user_image;
    public String user_company_image;
    public String user_type_image;

    /**
     * 参与商家: company_image is a comma-separated list of picture URLs.
     */
    public static class Merchant implements Serializable {
        public String id;
        public String company_name;
        public String company_image;
    }
}
