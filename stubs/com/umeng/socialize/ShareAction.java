/*
 * Stand-in for Umeng share's ShareAction (com.umeng.socialize): the Umeng share service can't be
 * had, so open() shares nothing: it reports the share as failed to the listener's onError, on the
 * main thread, with a Throwable saying the share service is not available. The platform passed is
 * the first one of the display list.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private UMWeb media;
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        final SHARE_MEDIA platform = platforms.length > 0 ? platforms[0] : null;
        final Throwable error = new IllegalStateException("The share service is not available: " + media + " was not shared");
        Log.w("ShareAction", error.getMessage());
        if (listener == null) {
            return;
        }
        final UMShareListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(platform, error);
            }
        });
    }
}
