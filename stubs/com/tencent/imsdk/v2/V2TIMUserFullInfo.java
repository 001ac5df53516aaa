/*
 * Stand-in for the Tencent IM SDK's V2TIMUserFullInfo (com.tencent.imsdk.v2): a user's profile,
 * as set through V2TIMManager.setSelfInfo.
 */
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {

    private String nickname;
    private String faceUrl;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
