/*
 * Stand-in for the WeChat Open SDK's payment answer (com.tencent.mm.opensdk.modelpay): WeChat is
 * not installed on this phone, so it never sends one; only a test starts the app's pay result
 * entry with one. errCode ERR_OK means paid.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
