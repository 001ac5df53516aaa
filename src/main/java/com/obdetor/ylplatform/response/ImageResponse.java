package com.obdetor.ylplatform.response;

import java.io.Serializable;

/**
 * One picture of an item. The lists read image (AdapterAppleImg, the edit screens) or ad_image
 * (AdapterAppleImg2, the activity and free details banners); both are full image URLs.
 */
public class ImageResponse implements Serializable {
    public String image;
    public String ad_image;
}
