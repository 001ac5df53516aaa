package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 不花钱 (free deal) list item (deals/index with deal_type 2, a merchant's deals, search results).
 */
public class HomeFreeDataResponse {
    public String deal_id;
    public String deal_title;
    public String deal_cate;
    public String deal_create_time;
    public String deal_begin_time;
    public String deal_end_time;
    public String deal_address;
    public String deal_status;//	抢购中 …
    public String surplus_num;//	剩余数量
    public List<ImageResponse> deal_image_xin;
    public String user_name;
    public String user_image;
    public String user_company_image;
    public String user_type_image;
}
