/*
 * Describes one home category, with parent_id linking it to a parent entry.
 */
package com.obdetor.ylplatform.response;

/**
 * 首页分类
 */
public class HomeTypeResponse {

    public String id;
    public String name;
    public String parent_id;
    public String cover_image;
    public String is_certificate;
    public String answer;

}
