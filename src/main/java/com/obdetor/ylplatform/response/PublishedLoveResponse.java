package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 我的情感资料 (project_add/blind_list): what the user published before, to fill the form again.
 * sex is "1" for 男 and "0" for 女; label is the labels joined by commas.
 */
public class PublishedLoveResponse {
    public String id;
    public String name;
    public String age;
    public String sex;
    public String constellation;
    public String signature;
    public String label;
    public String trade;
    public String haunt;
    public String address;
    public List<ImageResponse> image;
}
