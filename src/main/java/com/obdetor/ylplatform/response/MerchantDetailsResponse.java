package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 商家详情: the merchant's card, pictures and its free deals. company_type is a number as text.
 */
public class MerchantDetailsResponse {
    public String company_name;
    public String company_logo;
    public String company_type;
    public String company_mobile;
    public String company_address;
    public String company_info;
    public String company_erweima;
    public String user_company_image;
    public List<ImageResponse> company_image;
    public List<HomeFreeDataResponse> deal;
}
