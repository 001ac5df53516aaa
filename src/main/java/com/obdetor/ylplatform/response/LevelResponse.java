/*
 * Describes one level tier with start and end bounds; the num and percent bounds are ints while
 * the price bounds are strings.
 */
package com.obdetor.ylplatform.response;

/**
 * 等级认证
 */
public class LevelResponse {
    public int end_num;
    public int percent_up;
    public int grade_id;
    public String end_price;
    public String name;
    public int end_percent;
    public int start_percent;
    public int percent_num;
    public int id;
    public String create_time;
    public String start_price;
    public int start_num;
    public String favourable_comment;
}
