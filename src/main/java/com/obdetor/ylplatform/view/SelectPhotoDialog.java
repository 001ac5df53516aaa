/*
 * Offers three choices in a dialog: take a photo, pick one from the gallery, or cancel, and closes
 * after any click. The camera path finds the hosting screen by comparing context with the static
 * instance field of six activities. It sets that activity's isClickRequestCameraPermission flag
 * whenever it asks for a permission, and it asks for camera access (code 1) before storage access
 * (code 2). Once both are held, it starts the camera with request code 3 and a file path produced
 * by that activity. The gallery path needs only storage access and opens the gallery with request
 * code 4, and permission requests are made only on API level 23 and above.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.mine.EditInfoActivity;
import com.obdetor.ylplatform.mine.MerchantInfoActivity;
import com.obdetor.ylplatform.publish.PublishFreeActivity;
import com.obdetor.ylplatform.publish.PublishLoveActivity;
import com.obdetor.ylplatform.publish.PublishMovementActivity;
import com.obdetor.ylplatform.publish.PublishPostActivity;
import com.obdetor.ylplatform.tools.CommonUtils;
import com.obdetor.ylplatform.tools.PermissionUtils;

/**
 * 选择图片框（拍照或从相册选择）
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {
    /**
     * The host screen is compared by identity with the activities' static instance fields. It is
     * cast to BaseActivity whenever a request or launch runs, so a context of another type throws
     * ClassCastException at that point.
     */
    private Context context;
    public SelectPhotoDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewsInit looks up its three buttons.
        setContentView(R.layout.dialog_myinfo_photo);

        findViewsInit();

    }

    private void findViewsInit() {

        findViewById(R.id.tv_myinfo_photo_take).setOnClickListener(this);
        findViewById(R.id.tv_myinfo_photo_photos).setOnClickListener(this);
        // Cancel has no case of its own in onClick and only reaches the shared dismiss.
        findViewById(R.id.tv_myinfo_photo_cancel).setOnClickListener(this);
        // A tap outside closes the dialog without any click handling, so no permission or launch
        // happens.
        setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View v) {
        // For the camera, the static instance matching the hosting activity is used. For the
        // gallery, the first non-null instance in the else-chain is used.
        switch (v.getId()){
            case R.id.tv_myinfo_photo_take:
                // The six checks below are separate ifs, not an else-chain. Each runs only when
                // context is the very object held in that activity's instance field, and when none
                // match, the click just closes the dialog.
                if (!PermissionUtils.checkCameraPermission(context)) {
                    if (context == PublishMovementActivity.instance) {
                        // The flag is set even below API 23, where no request is made.
                        PublishMovementActivity.instance.isClickRequestCameraPermission = true;
                        if (Build.VERSION.SDK_INT>=23){
                            // Request code 1 marks this as the camera permission request.
                            PermissionUtils.requestCameraPermission((BaseActivity) context, 1);
                        }
                    }
                    // These are the same steps for PublishFreeActivity: set its flag and request
                    // camera access with code 1.
                    if (context == PublishFreeActivity.instance) {
                        PublishFreeActivity.instance.isClickRequestCameraPermission = true;
                        if (Build.VERSION.SDK_INT>=23){
                            PermissionUtils.requestCameraPermission((BaseActivity) context, 1);
                        }
                    }
                    if (context == PublishPostActivity.instance) {
                        PublishPostActivity.instance.isClickRequestCameraPermission = true;
                        if (Build.VERSION.SDK_INT>=23){
                            PermissionUtils.requestCameraPermission((BaseActivity) context, 1);
                        }
                    }
                    // These are the same steps for PublishLoveActivity, matched only if context is
                    // its instance.
                    if (context == PublishLoveActivity.instance) {
                        PublishLoveActivity.instance.isClickRequestCameraPermission = true;
                        if (Build.VERSION.SDK_INT>=23){
                            PermissionUtils.requestCameraPermission((BaseActivity) context, 1);
                        }
                    }
                    if (context == MerchantInfoActivity.instance) {
                        MerchantInfoActivity.instance.isClickRequestCameraPermission = true;
                        if (Build.VERSION.SDK_INT>=23){
                            PermissionUtils.requestCameraPermission((BaseActivity) context, 1);
                        }
                    }
                    // These are the same steps for EditInfoActivity, the last of the six checks.
                    if (context == EditInfoActivity.instance) {
                        EditInfoActivity.instance.isClickRequestCameraPermission = true;
                        if (Build.VERSION.SDK_INT>=23){
                            PermissionUtils.requestCameraPermission((BaseActivity) context, 1);
                        }
                    }
                } else {
                    // With camera access held, storage access is checked next. Without it, the
                    // flag is set and code 2 is requested; with it, the camera starts.
                    if (context == PublishMovementActivity.instance) {
                        if (!PermissionUtils.checkSDCardPermission(context)) {
                            PublishMovementActivity.instance.isClickRequestCameraPermission = true;
                            if (Build.VERSION.SDK_INT>=23){
                                PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                            }
                        } else {
                            // startCamera gets request code 3, which differs from the gallery's
                            // code 4, together with a path from the matching activity's
                            // generateCameraFilePath.
                            CommonUtils.startCamera((BaseActivity) context, 3, PublishMovementActivity.instance.generateCameraFilePath());
                        }
                    }
                    // The same storage check and camera start apply for PublishFreeActivity, using
                    // that activity's own file path.
                    if (context == PublishFreeActivity.instance) {
                        if (!PermissionUtils.checkSDCardPermission(context)) {
                            PublishFreeActivity.instance.isClickRequestCameraPermission = true;
                            if (Build.VERSION.SDK_INT>=23){
                                PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                            }
                        } else {
                            CommonUtils.startCamera((BaseActivity) context, 3, PublishFreeActivity.instance.generateCameraFilePath());
                        }
                    }
                    if (context == PublishPostActivity.instance) {
                        if (!PermissionUtils.checkSDCardPermission(context)) {
                            PublishPostActivity.instance.isClickRequestCameraPermission = true;
                            if (Build.VERSION.SDK_INT>=23){
                                PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                            }
                        } else {
                            CommonUtils.startCamera((BaseActivity) context, 3, PublishPostActivity.instance.generateCameraFilePath());
                        }
                    }
                    // The same storage check and camera start apply for PublishLoveActivity.
                    if (context == PublishLoveActivity.instance) {
                        if (!PermissionUtils.checkSDCardPermission(context)) {
                            PublishLoveActivity.instance.isClickRequestCameraPermission = true;
                            if (Build.VERSION.SDK_INT>=23){
                                PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                            }
                        } else {
                            CommonUtils.startCamera((BaseActivity) context, 3, PublishLoveActivity.instance.generateCameraFilePath());
                        }
                    }
                    if (context == MerchantInfoActivity.instance) {
                        if (!PermissionUtils.checkSDCardPermission(context)) {
                            MerchantInfoActivity.instance.isClickRequestCameraPermission = true;
                            if (Build.VERSION.SDK_INT>=23){
                                PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                            }
                        } else {
                            CommonUtils.startCamera((BaseActivity) context, 3, MerchantInfoActivity.instance.generateCameraFilePath());
                        }
                    }
                    // The same storage check and camera start apply for EditInfoActivity.
                    if (context == EditInfoActivity.instance) {
                        if (!PermissionUtils.checkSDCardPermission(context)) {
                            EditInfoActivity.instance.isClickRequestCameraPermission = true;
                            if (Build.VERSION.SDK_INT>=23){
                                PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                            }
                        } else {
                            CommonUtils.startCamera((BaseActivity) context, 3, EditInfoActivity.instance.generateCameraFilePath());
                        }
                    }

                }
                break;
            case R.id.tv_myinfo_photo_photos:
                // The gallery path sets no flag and tests instances for null instead of matching
                // context. Whichever instance is found, the dialog's own context is used for the
                // request or the launch, so the found instance only gates the action.
                if (PublishMovementActivity.instance!=null) {
                    if (!PermissionUtils.checkSDCardPermission(context)) {
                        if (Build.VERSION.SDK_INT>=23){
                            PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                        }
                    } else {
                        // Request code 4 marks a gallery pick.
                        CommonUtils.startGallery((BaseActivity) context, 4);
                    }

                } else if (PublishFreeActivity.instance!=null) {
                    // The next branch is reached only when PublishMovementActivity.instance is
                    // null; its body is identical.
                    if (!PermissionUtils.checkSDCardPermission(context)) {
                        if (Build.VERSION.SDK_INT>=23){
                            PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                        }
                    } else {
                        CommonUtils.startGallery((BaseActivity) context, 4);
                    }

                } else if (PublishPostActivity.instance!=null) {
                    if (!PermissionUtils.checkSDCardPermission(context)) {
                        if (Build.VERSION.SDK_INT>=23){
                            PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                        }
                    } else {
                        CommonUtils.startGallery((BaseActivity) context, 4);
                    }

                } else if (PublishLoveActivity.instance!=null) {
                    if (!PermissionUtils.checkSDCardPermission(context)) {
                        if (Build.VERSION.SDK_INT>=23){
                            PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                        }
                    } else {
                        CommonUtils.startGallery((BaseActivity) context, 4);
                    }

                } else if (MerchantInfoActivity.instance!=null) {
                    if (!PermissionUtils.checkSDCardPermission(context)) {
                        if (Build.VERSION.SDK_INT>=23){
                            PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                        }
                    } else {
                        CommonUtils.startGallery((BaseActivity) context, 4);
                    }

                } else if (EditInfoActivity.instance!=null) {
                    // This last branch runs only when the five instances before it are all null.
                    // When EditInfoActivity.instance is null as well, neither a request nor the
                    // gallery runs.
                    if (!PermissionUtils.checkSDCardPermission(context)) {
                        if (Build.VERSION.SDK_INT>=23){
                            PermissionUtils.requestSDCardPermission((BaseActivity) context, 2);
                        }
                    } else {
                        CommonUtils.startGallery((BaseActivity) context, 4);
                    }

                }
                break;
            default:
                break;
        }
       // The dialog closes after every choice, including right after a permission prompt is
       // raised, so nothing here waits for a result.
       dismiss();
    }
}
