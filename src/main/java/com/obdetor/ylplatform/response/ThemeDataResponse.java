package com.obdetor.ylplatform.response;

/**
 * 活动主题: one item of the category/index list (the themes of the free and movement forms, the
 * merchant types, the labels). cate_image is the icon's full URL.
 */
public class ThemeDataResponse {
    public String cate_id;
    public String cate_name;
    public String cate_image;
    public String cate_image2;//	the icon of the free home's category grid
}
