package com.obdetor.ylplatform.view;

import android.app.Activity;

import com.luck.picture.lib.config.PictureMimeType;

/**
 * Bottom sheet: record a video or pick one from the album; it comes back to the Activity's
 * onActivityResult under request code 188.
 */
public class SelectVideoDialog extends SelectPictureDialog {

    public SelectVideoDialog(Activity activity) {
        super(activity, false, PictureMimeType.ofVideo(), PictureMimeType.ofVideo(), "录像");
    }
}
