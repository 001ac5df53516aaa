/*
 * Stand-in for Umeng share's image (com.umeng.socialize.media): the Umeng share service can't be
 * had. Holds the thumbnail Bitmap the callers give.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
