/*
 * Describes one gift with a double price and an int count.
 */
package com.obdetor.ylplatform.response;

/**
 * 礼物
 */
public class GiftResponse {
    public String updatetime;
    public String status;
    public double price;
    public String deletetime;
    public String sort;
    public String id;
    public String createtime;
    public String name;
    public String img;

    /**
     * num starts at 0 on each new instance.
     */
    public int num = 0;
}
