package com.obdetor.ylplatform.response;

import java.io.Serializable;

/**
 * A user as shown in friend lists and passed to the add-friend screen.
 */
public class UserResponse implements Serializable {
    public String id;
    public String user_id;
    public String user_name;
    public String user_image;
}
