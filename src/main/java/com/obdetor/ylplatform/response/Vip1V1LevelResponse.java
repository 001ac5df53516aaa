/*
 * Holds one level record of numeric ids, counters and time limits. status and the three timestamps
 * are kept as Strings.
 */
package com.obdetor.ylplatform.response;

public class Vip1V1LevelResponse {

    public int id;
    public int vip_id;
    public int union_id;
    public long user_id;
    public int vip_level;
    public int see_num;
    public String status;
    public int privilege_m;
    public int privilege_e;
    public String limit_time;
    public int voice_max_time;
    public int video_max_time;

    public String created_at;
    public String deleted_at;
    public String updated_at;

}
