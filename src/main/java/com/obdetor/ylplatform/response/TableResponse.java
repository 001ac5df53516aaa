/*
 * Holds summary totals, all as Strings, so adding or comparing them needs parsing first.
 */
package com.obdetor.ylplatform.response;

public class TableResponse {
    public String member_total;
    public String consult_total;
    public String tutor_total;
    public String order_total;
    public String total_price;
    public String total_duration;
    public String total5;
    public String total6;
    public String total18;
}
