package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 交友 card (love list and love details). sex is "0" for female; label is comma-separated.
 */
public class LoveDataResponse {
    public String id;
    public String user_id;
    public String name;
    public String sex;
    public String age;
    public String constellation;
    public String address;
    public String signature;
    public String label;
    public String trade;
    public String haunt;
    public List<ImageResponse> image;
}
