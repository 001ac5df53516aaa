/*
 * Stand-in for the picture selector's screen (net.arvin.selector), started by SelectorHelper. It
 * has no view of its own: it starts the system camera (ACTION_IMAGE_CAPTURE, which answers with
 * the picture) or the system picker (ACTION_GET_CONTENT, image/*), writes what comes back to a
 * file in the app's cache, and finishes with RESULT_OK and that path in "key_back_pictures";
 * RESULT_CANCELED when nothing was taken or picked. Registered in the app's manifest.
 */
package net.arvin.selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SelectorActivity extends Activity {

    static final String EXTRA_CAMERA = "camera";
    private static final String KEY_BACK_PICTURES = "key_back_pictures";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the system screen is already open
        }
        Intent intent;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的应用", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            try {
                path = save(data);
            } catch (IOException e) {
                Log.e("SelectorActivity", "saving the picture failed", e);
            }
        }
        if (path != null) {
            ArrayList<String> pictures = new ArrayList<>();
            pictures.add(path);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_BACK_PICTURES, pictures));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String save(Intent data) throws IOException {
        File dir = new File(getCacheDir(), "selector");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        Uri uri = data.getData();
        if (uri != null) {
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    return null;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        }
        Bundle extras = data.getExtras();
        Object picture = extras != null ? extras.get("data") : null;
        if (picture instanceof Bitmap) {
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getAbsolutePath();
        }
        return null;
    }
}
