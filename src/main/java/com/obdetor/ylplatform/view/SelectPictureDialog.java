package com.obdetor.ylplatform.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.tools.GlideEngine;

/**
 * Bottom sheet: take a picture or pick one from the album. With an OnSelectPictureListener set,
 * the screen gets the choice (isPhoto true for the camera) and starts its own picker; without
 * one, PictureSelector opens the camera or the gallery for one image, which comes back to the
 * Activity's onActivityResult under PictureConfig.CHOOSE_REQUEST (188), compressed for upload.
 */
public class SelectPictureDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final boolean crop;
    private final int cameraType, galleryType;
    private final String takeText;
    private OnSelectPictureListener onSelectPictureListener;

    public SelectPictureDialog(Activity activity) {
        this(activity, false);
    }

    /** crop: a square crop of the picture (head pictures). */
    public SelectPictureDialog(Activity activity, boolean crop) {
        this(activity, crop, PictureMimeType.ofImage(), PictureMimeType.ofImage(), "拍照");
    }

    /** For the video and photo-or-video sheets: what the camera and the gallery pick. */
    SelectPictureDialog(Activity activity, boolean crop, int cameraType, int galleryType, String takeText) {
        super(activity, R.style.ShareDialog);
        this.activity = activity;
        this.crop = crop;
        this.cameraType = cameraType;
        this.galleryType = galleryType;
        this.takeText = takeText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_photo);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.tv_select_photo_take)).setText(takeText);
        findViewById(R.id.tv_select_photo_take).setOnClickListener(this);
        findViewById(R.id.tv_select_photo_group).setOnClickListener(this);
        findViewById(R.id.tv_select_photo_cancel).setOnClickListener(this);
    }

    public void setOnSelectPictureListener(OnSelectPictureListener onSelectPictureListener) {
        this.onSelectPictureListener = onSelectPictureListener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_select_photo_cancel) {
            return;
        }
        boolean isPhoto = id == R.id.tv_select_photo_take;
        if (onSelectPictureListener != null) {
            onSelectPictureListener.onSelectDone(isPhoto);
            return;
        }
        PictureSelector selector = PictureSelector.create(activity);
        PictureSelectionModel model = isPhoto ? selector.openCamera(cameraType)
                : selector.openGallery(galleryType);
        model.loadImageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .enableCrop(crop)
                .withAspectRatio(1, 1)
                .compress(true)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    public interface OnSelectPictureListener {
        void onSelectDone(boolean isPhoto);
    }
}
