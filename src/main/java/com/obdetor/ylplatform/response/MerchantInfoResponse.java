/*
 * Plain field holder for one merchant record; every value, including the category, coordinates and
 * contact data, stays as the text the server sent.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 商家信息: the merchant's own record from company/company_list.
 */
public class MerchantInfoResponse {
    public String id;
    public String company_name;
    public String company_cate;
    public String company_cate_name;
    public String company_info;
    public String company_user_name;
    public String company_mobile;
    /**
     * 营业执照或门头照片, 二维码 and logo: full image URLs.
     */
    public String company_image_code;
    public String company_erweima;
    public String company_logo;
    public String company_longitude;
    public String company_latitude;
    public String company_address;
    /**
     * Each element wraps one picture URL in its image field.
     */
    public List<Image> company_image;

    public static class Image {
        public String image;
    }
}
