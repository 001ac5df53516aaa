package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 活动 / 不花钱详情 (deal_detail/index, type 0 official, 1 private, 2 free). The audit screen
 * (deal_support/deal_audit) reads the same shape with the join_* fields of one participant.
 * Numbers such as end_time, apply_end_time, total_num and deal_price arrive as text and are
 * parsed where they are used.
 */
public class MovementDetailsResponse {
    public String id;
    public String name;
    public List<ImageResponse> image;
    public String description;
    public String date;//	开始日期
    public String end_time;//	结束时间（秒）
    public String apply_end_time;//	报名截止时间（秒）
    public String address;
    public String deal_longitude;
    public String deal_latitude;
    public String deal_price;
    public String total_num;//	人数 / 数量上限
    public String surplus_num;//	剩余数量
    public List<Joined> join_num;//	参与者
    public String status;//	报名中 / 抢购中 …
    public int is_collect;
    public String is_join;
    public String is_friend;
    public String mobile;
    public String introduce;
    public String total_add;//	共组织活动次数
    public String user_id;
    public String user_name;
    public String user_image;
    public String user_company_image;
    public String user_type_image;
    public String join_user_name;
    public String join_mobile;
    public String join_status;//	1 待审核, 3 已审核

    public static class Joined {
        public String user_id;
        public String user_name;
        public String user_image;
    }
}
