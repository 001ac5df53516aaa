/*
 * Describes one region entry, linked to its parent through the string parent_id.
 */
package com.obdetor.ylplatform.response;

/**
 * 地区列表
 */
public class AreaResponse {

    public String id;
    public int sort;
    public String name;
    public String parent_id;
    public String createtime;
    public int is_delete;
    public int level;
}
