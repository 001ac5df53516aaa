/*
 * Shows a bottom sheet offering to pick an audio file and, on that choice, launches the
 * PictureSelector library from the owning Activity. onClick routes the pick option to
 * onSelectDone(false), which opens the gallery filtered to audio; onSelectDone(true) opens the
 * library's capture screen for audio instead. Either way the dialog is dismissed straight after,
 * so the picked file never comes back here. The library delivers it to the Activity's
 * onActivityResult under PictureConfig.CHOOSE_REQUEST.
 */
package com.obdetor.ylplatform.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.tools.GlideEngine;

public class SelectVoiceDialog extends Dialog implements View.OnClickListener {

    /**
     * Held as an Activity rather than a plain Context because PictureSelector.create starts the
     * picker from an Activity, which then receives the result.
     */
    private final Activity context;

    public SelectVoiceDialog(Activity context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_voice);
        findViewsInit();
    }

    /**
     * 绑定控件id
     */
    private void findViewsInit() {

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 设置显示动画
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        // Full width, content height, anchored to the bottom. Assigning flags leaves
        // FLAG_DIM_BEHIND as the only window flag, with the background dimmed by half.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wl.dimAmount = 0.5f;
        window.setAttributes(wl);

        findViewById(R.id.tv_select_photo_group).setOnClickListener(this);
        findViewById(R.id.tv_select_photo_cancel).setOnClickListener(this);

        setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View v) {

        // Both options end in dismiss. Only the group option starts the picker, and it passes
        // false, so the gallery branch runs.
        switch (v.getId()) {

            case R.id.tv_select_photo_group:
                onSelectDone(false);
                break;

            case R.id.tv_select_photo_cancel:
                break;
        }
        this.dismiss();

    }

    /**
     * Builds one PictureSelector request in each branch. The two chains differ only in openCamera
     * versus openGallery and in isCamera, which is true for capture and false for browsing. Both
     * allow exactly one item (min and max 1, SINGLE mode) and let audio be previewed before it is
     * chosen.
     */
    public void onSelectDone(boolean isTake) {
        if (isTake) {
            // Capture path: asks the library for a new audio recording instead of browsing
            // existing files, with the capture button shown.
            PictureSelector.create(context)
                    .openCamera(PictureMimeType.ofAudio())// 单独拍照，也可录像或也可音频 看你传入的类型是图片或视频
                    .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                    .enablePreviewAudio(true) // 是否可播放音频
                    .isEnablePreviewAudio(true)
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩 默认同步
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .isGif(true)// 是否显示gif图片
                    .openClickSound(false)// 是否开启点击声音
                    .selectionMedia(null)
                    .minimumCompressSize(2048)// 小于2048kb的图片不压缩
                    .cropWH(500, 500)// 裁剪宽高比，设置如果大于图片本身宽高则无效
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            // Gallery path: lists existing audio files four to a row with no capture button. The
            // chosen item reaches the Activity through the CHOOSE_REQUEST request code.
            PictureSelector.create(context)
                    .openGallery(PictureMimeType.ofAudio())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                    .enablePreviewAudio(true) // 是否可播放音频
                    .isEnablePreviewAudio(true)
                    .isCamera(false)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩 默认同步
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .isGif(true)// 是否显示gif图片
                    .openClickSound(false)// 是否开启点击声音
                    .selectionMedia(null)
                    .minimumCompressSize(2048)// 小于2048kb的图片不压缩
                    .cropWH(500, 500)// 裁剪宽高比，设置如果大于图片本身宽高则无效
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

}
