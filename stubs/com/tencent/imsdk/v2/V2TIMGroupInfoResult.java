/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupInfoResult (com.tencent.imsdk.v2): one group's
 * entry in a group query's answer: its result code (0: found) and the group's profile.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupInfoResult {

    private int resultCode;
    private V2TIMGroupInfo groupInfo;

    V2TIMGroupInfoResult(int resultCode, V2TIMGroupInfo groupInfo) {
        this.resultCode = resultCode;
        this.groupInfo = groupInfo;
    }

    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }
}
