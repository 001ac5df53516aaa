/*
 * Pairs a type string with a list of GoodsResponse.Goods rows; rows stays null until assigned.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class ManageResponse {
    public String type;
    public List<GoodsResponse.Goods> rows;
}
