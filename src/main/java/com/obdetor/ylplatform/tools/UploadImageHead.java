package com.obdetor.ylplatform.tools;

import android.content.Context;

/**
 * 上传头像: sends the picked (cropped, compressed) picture to the backend as the user's head
 * picture, as UploadImage sends a picture.
 */
public class UploadImageHead extends UploadImage {

    public UploadImageHead(Context context) {
        super(context, "https://www.platform.example/mapi/index.php?act=upload&act_2=head");
    }
}
