package com.obdetor.ylplatform.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/** Starts the system's camera and gallery for the picture picker. */
public class CommonUtils {

    /**
     * The camera writes its picture to filePath (shared through the app's FileProvider, authority
     * package name + ".fileprovider"); the Activity hears of it under requestCode.
     */
    public static void startCamera(Activity activity, int requestCode, String filePath) {
        File file = new File(filePath);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The gallery's picked picture comes back as the result's data Uri. */
    public static void startGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
