package com.obdetor.ylplatform.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The camera and storage permissions of the picture picker: held or not, and asked for (the
 * answer reaches the Activity's onRequestPermissionsResult under the given request code).
 */
public class PermissionUtils {
    private static final String[] SD_CARD = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean checkCameraPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    public static boolean checkSDCardPermission(Context context) {
        for (String permission : SD_CARD) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestSDCardPermission(Activity activity, int requestCode) {
        activity.requestPermissions(SD_CARD, requestCode);
    }
}
