/*
 * Stand-in for SelectorHelper (net.arvin.selector): takes a photo with the system camera or picks
 * one with the system picker, through SelectorActivity, which answers the caller's
 * onActivityResult with the picture's file path in the "key_back_pictures" string list, as the
 * callers read it. The crop and camera-button switches belong to the library's own screens and
 * change nothing here.
 */
package net.arvin.selector;

import android.app.Activity;
import android.content.Intent;

public final class SelectorHelper {

    private SelectorHelper() {
    }

    public static void takePhoto(Activity activity, boolean crop, int requestCode) {
        start(activity, true, requestCode);
    }

    public static void selectPicture(Activity activity, boolean crop, boolean showCamera, int requestCode) {
        start(activity, false, requestCode);
    }

    private static void start(Activity activity, boolean camera, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectorActivity.class)
                .putExtra(SelectorActivity.EXTRA_CAMERA, camera), requestCode);
    }
}
