package com.obdetor.ylplatform.response;

/**
 * 首页轮播图
 */
public class BannerResponse {
    /**
     * target is an int and reads 0 when unset; link and type stay null.
     */
    public int target;
    public String link;
    public String type;
    public String name;
    public String sourceid;
    public String image;
    public String ad_image;//	deal_adv (活动 / 不花钱 / 交友 banners)
}
