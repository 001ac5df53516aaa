/*
 * Holds the minimum and maximum voice and video prices, all as Strings.
 */
package com.obdetor.ylplatform.response;

public class PriceResponse {
    public String voice_max_price;
    public String voice_min_price;
    public String video_max_price;
    public String video_min_price;
}
