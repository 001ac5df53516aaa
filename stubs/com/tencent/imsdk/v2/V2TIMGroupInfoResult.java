/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupInfoResult (com.tencent.imsdk.v2): one group's
 * entry in a group query's answer.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupInfoResult {

    private V2TIMGroupInfo groupInfo;

    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }
}
