/*
 * Describes one job entry with its own id and a separate job_id.
 */
package com.obdetor.ylplatform.response;

/**
 * 职业分类
 */
public class JobResponse {
    public String updatetime;
    public String deletetime;
    public String name;
    public String job_id;
    public String id;
    public String createtime;
}
