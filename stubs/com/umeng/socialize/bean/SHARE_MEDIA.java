/*
 * Stand-in for Umeng share's platform list (com.umeng.socialize.bean): the Umeng share service can't
 * be had. The platforms the callers offer.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
