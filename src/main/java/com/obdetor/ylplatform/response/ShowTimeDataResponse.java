package com.obdetor.ylplatform.response;

import java.io.Serializable;
import java.util.List;

/**
 * 秀场 post (show time list, a user's posts, search results); passed whole to the details screen.
 * The counts arrive as text.
 */
public class ShowTimeDataResponse implements Serializable {
    public String deal_id;
    public String deal_user_id;
    public String deal_title;
    public String deal_create_time;
    public List<ImageResponse> deal_image;
    public String like_num;
    public String comment_num;
    public String forwarding_num;
    public String is_friend;
    public String user_name;
    public String user_image;
    public String user_company_image;
    public String user_type_image;
}
