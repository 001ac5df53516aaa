/*
 * Stand-in for the Banner's image loader (com.youth.banner.loader): the app's loader extends it
 * and fills each page's ImageView from one of the items given to Banner.setImages (a URL or
 * whatever the app passes); createImageView makes that ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
