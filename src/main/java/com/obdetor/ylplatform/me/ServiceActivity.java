/*
 * Shows a customer-service QR image loaded from a remote address into ivCode and lets the user
 * save that image to the device gallery from the title-bar menu. A menu tap without the storage
 * permissions first opens an explanatory ConfirmDialog, and confirming it calls
 * requestPermissions. With the permissions already held, the tap calls requestPermissions
 * directly. saveBitmap runs only when the library reports every requested permission granted. It
 * reads the bitmap ivCode currently shows, inserts a MediaStore row and writes the PNG through the
 * returned URI, reporting the outcome by toast.
 */
package com.obdetor.ylplatform.me;

import android.Manifest;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;

import java.io.OutputStream;
import java.util.List;

public class ServiceActivity extends BaseActivity {
    /**
     * Set in initViews and read by saveBitmap, so saving uses whatever drawable the remote load
     * has placed in it at the moment the user taps the menu.
     */
    private ImageView ivCode;

    /**
     * Both storage permissions are checked and requested as one set, and the save goes ahead only
     * if all of them are granted.
     */
    private final String[] PERMISSION_CAMERA = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_service);
        initViews();
    }

    private void initViews() {

        setTitles("联系客服");
        setRightMenu("保存");

        ivCode = findViewById(R.id.iv_service_code);

        Utils.showImage(this, "https://platform.example/uploads/qrcode.png", R.drawable.no_banner, ivCode);
    }

    /**
     * 获取 ImageView 控件中的 bitmap 保存到相册
     */
    public void saveBitmap() {

        try {
            // The cast expects a BitmapDrawable. Any other drawable type, or an empty ImageView,
            // throws here. The catch below shows a failure toast.
            BitmapDrawable bm = (BitmapDrawable) ivCode.getDrawable();
            Bitmap bitmap = bm.getBitmap();
            // A BitmapDrawable can hold a null bitmap, and that case gets its own error toast
            // instead of reaching compress.
            if (bitmap == null) {
                Utils.showToast(this, "图片生成出错了...");
                return;
            }

            ContentValues values = new ContentValues();
            // The name is the current time in milliseconds followed by .png, so repeated saves get
            // distinct names unless two land in the same millisecond.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // RELATIVE_PATH files the image under the shared Pictures collection; MediaStore
            // accepts this column from Android 10 (API 29).
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            // insert creates the gallery entry first and returns its content URI, and the image
            // bytes are written through that URI afterwards.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                Utils.showToast(this, "保存失败");
                return;
            }

            boolean result;
            // try-with-resources closes the stream even if compress throws; such an exception
            // reaches the outer catch and shows the failure toast.
            try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
                // PNG is lossless, so the quality value 100 has no effect; compress returns false
                // when it could not write the bitmap.
                result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
            if (result) {
                Utils.showToast(this, "保存成功");
            } else {
                Utils.showToast(this, "保存失败");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Utils.showToast(this, "保存失败");
        }
    }


    /**
     * 动态请求权限
     */
    private void requestPermissions() {

        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // A partial grant shows a toast and saves nothing; only a full grant
                        // proceeds to saveBitmap.
                        if (isAll) {
                            saveBitmap();
                        } else {
                            Utils.showToast(ServiceActivity.this, "获取部分权限成功，但部分权限未正常授予");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // When quick is true the denial is treated as permanent, so a toast
                        // appears and the app's permission settings page is opened; otherwise only
                        // a failure toast appears.
                        if (quick) {
                            Utils.showToast(ServiceActivity.this, "被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(ServiceActivity.this, true);
                        } else {
                            Utils.showToast(ServiceActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    /**
     * Built on the first showCD call and reused afterwards, so its listener is attached only once.
     */
    private ConfirmDialog cd;

    private void showCD() {
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示", "为了正常地使用保存图片功能，需要访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // isCancel false means the user pressed confirm, which continues to the
                    // permission request; cancelling does nothing further.
                    if (!isCancel) {
                        requestPermissions();
                    }
                }
            });
        }
        cd.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the title menu labelled by setRightMenu in initViews starts a save.
        if (v.getId() == R.id.tv_view_title_menu) {
            if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                showCD();
            } else {
                requestPermissions();
            }
        }
    }
}
