package com.obdetor.ylplatform.response;

/**
 * 消息: one message of user_message/message_list (type 0 system, 1 the user's conversations) and
 * of friend/friend_message_list (a chat's record). The sender's head picture is
 * send_user_name_image.
 */
public class MsgListResponse {
    public String id;
    public String message;
    public String create_time;
    public String send_user_id;
    public String send_user_name;
    public String send_user_name_image;
    public String receive_user_id;
    public String receive_user_name;
}
