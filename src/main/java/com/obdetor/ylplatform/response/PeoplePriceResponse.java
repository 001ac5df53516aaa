/*
 * Holds a person's voice and video prices as Strings, along with timestamps and an offline value,
 * so comparing prices needs parsing first.
 */
package com.obdetor.ylplatform.response;

public class PeoplePriceResponse {
    public String id;
    public String user_id;
    public String real_name;
    public String mobile;
    public String voice_price;
    public String video_price;
    public String createtime;
    public String deletetime;
    public String updatetime;
    public String offline;
}
