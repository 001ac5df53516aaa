package com.obdetor.ylplatform.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/** Local pictures (a picked or compressed file) shown in an ImageView. */
public class BitmapUtil {

    /** Decodes the file at path scaled down to about the view's size (or 480 px) and shows it. */
    public static void getImageViewBitmap(ImageView imageView, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int want = Math.max(imageView.getWidth(), 480);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= want && options.outHeight / (sample * 2) >= want) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
