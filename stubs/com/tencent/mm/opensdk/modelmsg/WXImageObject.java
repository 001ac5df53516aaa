/*
 * Stand-in for the WeChat Open SDK's shared image (com.tencent.mm.opensdk.modelmsg): WeChat is not
 * installed on this phone. The image is taken as JPEG bytes at once, since the caller recycles the
 * Bitmap right after.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }

    @Override
    public String toString() {
        return "WXImageObject{" + imageData.length + " bytes}";
    }
}
