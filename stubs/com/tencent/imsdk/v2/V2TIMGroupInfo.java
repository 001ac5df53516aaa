/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupInfo (com.tencent.imsdk.v2): a group's profile and
 * the own role in it (0: not a member, 200: member), as a group query answers it.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {

    private String groupID;
    private String groupName;
    private String groupType;
    private String faceUrl;
    private int memberCount;
    private int role;

    V2TIMGroupInfo(String groupID, String groupName, String groupType, int role) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.groupType = groupType;
        this.role = role;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getRole() {
        return role;
    }
}
