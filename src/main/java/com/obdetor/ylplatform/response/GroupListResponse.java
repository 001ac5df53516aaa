/*
 * Describes one group, combining its own fields with a Tencent IM V2TIMGroupInfoResult held in
 * groupInfo, which is null until assigned.
 */
package com.obdetor.ylplatform.response;

import com.tencent.imsdk.v2.V2TIMGroupInfoResult;

/**
 * 群列表
 */
public class GroupListResponse {
    public String price;
    public String face_url;
    public String create_time;
    public V2TIMGroupInfoResult groupInfo;
    public String updatetime;
    public String user_name;
    public int classify;
    public String GroupId;
    public String createtime;
    public String name;
    /**
     * num is a long while maxCount is an int.
     */
    public long num;
    public int maxCount;
    public String explain;
    public String user_id;
    public String id;
    public int join_group;
    public int role;
    public int state;
}
