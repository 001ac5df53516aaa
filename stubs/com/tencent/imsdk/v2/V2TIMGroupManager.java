/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupManager (com.tencent.imsdk.v2): group profiles live
 * in the IM cloud, which can't be had, and nothing about a group is held locally, so a query
 * answers onError "no network" (on the main thread).
 */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupManager {

    private static final int ERR_NO_NETWORK = 3;

    V2TIMGroupManager() {
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        if (callback != null) {
            V2TIMManager.post(() -> callback.onError(ERR_NO_NETWORK, "no network"));
        }
    }
}
