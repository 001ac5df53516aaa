package com.obdetor.ylplatform.publish;

import android.os.Bundle;

import com.obdetor.ylplatform.activity.BaseActivity;

import java.io.File;

/**
 * 发布帖子: the post form that view/SelectPhotoDialog picks pictures for. Only what the dialog
 * reads is here: the open screen, the flag set when the camera permission was asked for, and the
 * file the camera writes to.
 */
public class PublishPostActivity extends BaseActivity {
    public static PublishPostActivity instance;
    public boolean isClickRequestCameraPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public String generateCameraFilePath() {
        return new File(getCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
