/*
 * Stand-in for the PictureSelector option chain (com.luck.picture.lib): the options that a
 * system picker can honour are kept (what to pick, how many, whether to compress and above which
 * size); the ones about the library's own picker screen (theme, image engine, grid, crop, preview,
 * sound, GIF) are accepted and change nothing, because the system draws its own screen.
 * forResult starts the system's screen for the Activity's onActivityResult.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Unlike the library, whose forResult opens its own gallery activity, forResult here starts a
 * system intent. As a result, some options that shape that gallery are dropped unread: the camera
 * tile that isCamera adds, and the items that selectionMedia marks as already picked.
 */
public class PictureSelectionModel {

    private final Activity activity;
    private final int mimeType;
    private final boolean camera;
    private int maxSelectNum = 1;
    private int selectionMode = PictureConfig.MULTIPLE;
    private boolean compress;
    private int minimumCompressSizeKb;

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /** Images up to this many KB are uploaded as they are. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        this.minimumCompressSizeKb = kb;
        return this;
    }

    /**
     * In the library, the user cannot confirm with fewer items than this. This stub ignores the
     * argument, so a pick of any size is returned.
     */
    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel loadImageEngine(Object imageEngine) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int spanCount) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enable) {
        return this;
    }

    public PictureSelectionModel isEnablePreviewAudio(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean showCamera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synchronous) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel isGif(boolean showGif) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean sound) {
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) {
        return this;
    }

    public PictureSelectionModel cropWH(int width, int height) {
        return this;
    }

    public void forResult(int requestCode) {
        boolean multiple = selectionMode != PictureConfig.SINGLE && maxSelectNum > 1;
        PictureSelector.appContext = activity.getApplicationContext();
        PictureSelector.maxSelectNum = multiple ? maxSelectNum : 1;
        PictureSelector.compress = compress;
        PictureSelector.minimumCompressSizeKb = minimumCompressSizeKb;

        Intent intent;
        if (camera) {
            if (mimeType == PictureMimeType.ofAudio()) {
                intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            } else if (mimeType == PictureMimeType.ofVideo()) {
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            } else {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType == PictureMimeType.ofImage() ? "image/*"
                    : mimeType == PictureMimeType.ofVideo() ? "video/*"
                    : mimeType == PictureMimeType.ofAudio() ? "audio/*" : "*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
