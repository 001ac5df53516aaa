/*
 * Holds one report category with int order and is_del fields, both of which read 0 when unset.
 */
package com.obdetor.ylplatform.response;

public class ReportTypeResponse {
    public String id;
    public String name_simple;//面向用户的投诉内容（前台）
    public String name;//仅面向后台管理，不给前台使用（后台）
    public int order;
    public int is_del;
    public String image;

}
