/*
 * Stand-in for TUIContact's GroupInfo (com.tencent.qcloud.tuikit.tuicontact.bean): a group's
 * profile as the contact pages show it.
 */
package com.tencent.qcloud.tuikit.tuicontact.bean;

import java.io.Serializable;

public class GroupInfo implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
