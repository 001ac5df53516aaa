/*
 * Stand-in for the WeChat Open SDK's share message (com.tencent.mm.opensdk.modelmsg): WeChat is not
 * installed on this phone, so a message is never delivered. It holds what the callers set: the
 * shared object (a web page or an image), title, description and the thumbnail bytes.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries: WXWebpageObject or WXImageObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public String toString() {
        return "WXMediaMessage{" + mediaObject + ", title=" + title + ", description=" + description + "}";
    }
}
