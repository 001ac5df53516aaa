/*
 * Builds a dialog in the ShareDialog style that loads the given image string through Glide into
 * one ImageView. Tapping the picture, the close text or the area outside the window dismisses it.
 */
package com.obdetor.ylplatform.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obdetor.ylplatform.R;

/** Shows one picture (the home page's coupon notice) over the screen; a tap closes it. */
public class ImageDialog extends Dialog {
    private final Activity activity;
    private final String img;

    public ImageDialog(Activity activity, String img) {
        super(activity, R.style.ShareDialog);
        this.activity = activity;
        this.img = img;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image_dialog);
        setCanceledOnTouchOutside(true);
        ImageView imageView = findViewById(R.id.iv_image_dialog);
        // Glide is bound to the Activity, not to the dialog, so the load follows that Activity's
        // lifecycle.
        Glide.with(activity).load(img).into(imageView);
        imageView.setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_image_dialog_close).setOnClickListener(v -> dismiss());
    }
}
