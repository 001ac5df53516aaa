package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 好友主页 (friend/index): the user's head, name, points and counts, whether he is already a
 * friend ("0" not yet), his activities (deal) and his posts (dynamic).
 */
public class FriendPageDataResponse {
    public String user_id;
    public String user_name;
    public String user_image;
    public String user_grade;
    public String user_add_num;
    public String user_join_num;
    public String is_friend;
    public List<HomeRecommendDataResponse> deal;
    public List<ShowTimeDataResponse> dynamic;
}
