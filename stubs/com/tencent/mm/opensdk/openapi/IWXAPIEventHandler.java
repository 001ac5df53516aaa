/*
 * Stand-in for the WeChat Open SDK's event handler (com.tencent.mm.opensdk.openapi): the app's
 * result entry implements it, and IWXAPI.handleIntent hands it the answer read from the Intent.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    /** A request that WeChat sent to the app (none come on this phone). */
    void onReq(BaseReq req);

    /** The answer to a request the app sent. */
    void onResp(BaseResp resp);
}
