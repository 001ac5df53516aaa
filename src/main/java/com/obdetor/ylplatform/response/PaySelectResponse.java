package com.obdetor.ylplatform.response;

/**
 * 会员套餐: one item of the pay_info/pay_list list. type "1".."3" are the member levels, above 10
 * the merchant packages; money_type is the price unit (1 month, 2 quarter, 3 year, 4 half-year).
 */
public class PaySelectResponse {
    public String type;
    public String name;
    public String image;
    public String details1;
    public String details2;
    public String details3;
    public String money;
    public String money_type;
    /**
     * The most people an activity published at this level may take.
     */
    public String people_num;
}
