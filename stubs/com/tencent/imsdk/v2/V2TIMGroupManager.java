/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupManager (com.tencent.imsdk.v2): group profiles live
 * in the IM cloud, which can't be had, so the local account answers a group query itself, on the
 * main thread: one result for each ID asked, code 0, with the group's ID, the name it was entered
 * under (else the ID), the type "Public" (groups that are joined by request) and the user's role.
 * With no cloud to hold the member lists, who has joined is the backend's to say (its join_group),
 * so the account counts its user a member (role 200) of each group asked about.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupManager {

    private static final String GROUP_TYPE_PUBLIC = "Public";
    private static final int ROLE_MEMBER = 200;

    V2TIMGroupManager() {
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        for (String id : groupIDList) {
            String name = V2TIMManager.getInstance().getConversationName("group_" + id);
            results.add(new V2TIMGroupInfoResult(0, new V2TIMGroupInfo(id, name != null ? name : id, GROUP_TYPE_PUBLIC, ROLE_MEMBER)));
        }
        if (callback != null) {
            V2TIMManager.post(() -> callback.onSuccess(results));
        }
    }
}
