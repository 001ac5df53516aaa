/*
 * Stand-in for the WeChat Open SDK's request base (com.tencent.mm.opensdk.modelbase): WeChat is not
 * installed on this phone. The common type of what IWXAPI.sendReq takes.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    /** Tags the request, so that its answer can be matched to it. */
    public String transaction;
}
