/*
 * Stand-in for the WeChat Open SDK's shared web page (com.tencent.mm.opensdk.modelmsg): WeChat is
 * not installed on this phone. Holds the link the callers share.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public String toString() {
        return "WXWebpageObject{" + webpageUrl + "}";
    }
}
