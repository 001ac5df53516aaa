/*
 * Stand-in for PictureSelector (com.luck.picture.lib): media picking through the system's own
 * screens. openGallery asks the system picker (ACTION_GET_CONTENT with the MIME type, several
 * files when the chain allows more than one); openCamera asks the system's camera or sound
 * recorder. The Activity gets the answer in onActivityResult under the request code given to
 * forResult, and obtainMultipleResult reads it back as LocalMedia: each returned Uri (data or
 * ClipData) is copied into the app's cache, so the callers get a plain file path, and
 * compress(true) gives images above minimumCompressSize a smaller JPEG copy to upload.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private static final String TAG = "PictureSelector";

    /** What the last forResult asked for; obtainMultipleResult gets only the Intent. */
    static Context appContext;
    static int maxSelectNum = 1;
    static boolean compress;
    static int minimumCompressSizeKb;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    /** The files picked, in order; empty when the answer holds none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null || appContext == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        try {
            if (uris.isEmpty()) {
                // A camera asked without EXTRA_OUTPUT answers with the picture itself.
                Bundle extras = data.getExtras();
                Object picture = extras != null ? extras.get("data") : null;
                if (picture instanceof Bitmap) {
                    File file = new File(dir, System.currentTimeMillis() + ".jpg");
                    writeJpeg((Bitmap) picture, file, 90);
                    result.add(new LocalMedia(file.getAbsolutePath(), file.getAbsolutePath(), file.length()));
                }
                return result;
            }
            for (Uri uri : uris) {
                if (result.size() >= maxSelectNum) {
                    break;
                }
                File file = copy(uri, dir);
                String uploadPath = file.getAbsolutePath();
                if (compress && file.length() > minimumCompressSizeKb * 1024L) {
                    uploadPath = compressImage(file, dir);
                }
                result.add(new LocalMedia(file.getAbsolutePath(), uploadPath, file.length()));
            }
        } catch (IOException e) {
            Log.e(TAG, "reading the picked files failed", e);
        }
        return result;
    }

    private static File copy(Uri uri, File dir) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        ContentResolver resolver = appContext.getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no display name for " + uri, e);
        }
        File file = new File(dir, System.currentTimeMillis() + "_" + new File(String.valueOf(name)).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /** An image decoded at a sample size that brings the longer side to at most 1280 px, as a JPEG. */
    private static String compressImage(File source, File dir) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            // Not an image (audio, video): uploaded as it is.
            return source.getAbsolutePath();
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longer / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return source.getAbsolutePath();
        }
        File file = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
        writeJpeg(bitmap, file, 80);
        bitmap.recycle();
        return file.getAbsolutePath();
    }

    private static void writeJpeg(Bitmap bitmap, File file, int quality) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
