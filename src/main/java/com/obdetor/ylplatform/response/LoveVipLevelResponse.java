/*
 * Holds one VIP level. It is Serializable and has only String and int fields, so it can pass
 * through Java serialization as is.
 */
package com.obdetor.ylplatform.response;

import java.io.Serializable;

public class LoveVipLevelResponse implements Serializable {
    public String name;
    public String price;
    public String id;
    public int day_time;
    public String pay_price;
}
