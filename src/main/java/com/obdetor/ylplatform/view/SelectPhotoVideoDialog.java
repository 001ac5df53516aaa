package com.obdetor.ylplatform.view;

import android.app.Activity;

import com.luck.picture.lib.config.PictureMimeType;

/**
 * Bottom sheet of the report's attachments: take a picture, or pick a picture or a video from the
 * album; it comes back to the Activity's onActivityResult under request code 188.
 */
public class SelectPhotoVideoDialog extends SelectPictureDialog {

    public SelectPhotoVideoDialog(Activity activity) {
        super(activity, false, PictureMimeType.ofImage(), PictureMimeType.ofAll(), "拍照");
    }
}
