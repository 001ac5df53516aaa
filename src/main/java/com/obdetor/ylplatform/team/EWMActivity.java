/*
 * Shows the user's QR code image and lets them save it to shared storage or share it. The image
 * comes from preferences.getQRCode(), and the heading is either a prefix joined with the title
 * extra or a fixed label when that extra is empty. Both buttons pass the ImageView's current
 * bitmap to saveImageToGallerys. That method writes a JPEG, registers it with MediaStore and
 * broadcasts a scan request. It then either confirms with a toast or, when sharing, starts an
 * ACTION_SEND intent one second later.
 */
package com.obdetor.ylplatform.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.tools.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EWMActivity extends BaseActivity{
    private ImageView ivEWM;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_ewm);
        initViews();
    }
    private void initViews(){
        setTitles("二维码");
        TextView tvTip = findViewById(R.id.tv_ewm_tip);
        String title = getIntent().getStringExtra("title");
        if(!Utils.isEmpty(title)){
            tvTip.setText("推广"+title);
        }else {
            tvTip.setText("我的二维码");
        }
        ivEWM = findViewById(R.id.iv_ewm);

        Utils.showImage(this, preferences.getQRCode(), R.drawable.no_banner, ivEWM);
        findViewById(R.id.layout_ewm_share).setOnClickListener(this);
        findViewById(R.id.layout_ewm_save).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.layout_ewm_share:
                // Both cases read the bitmap the ImageView holds at click time, so the saved or
                // shared image is whatever Utils.showImage has set by then.
                saveImageToGallerys(((BitmapDrawable)ivEWM.getDrawable()).getBitmap(), true);
                break;
            case R.id.layout_ewm_save:
                saveImageToGallerys(((BitmapDrawable)ivEWM.getDrawable()).getBitmap(), false);
                break;
        }
    }
    /**
     * Each call creates a new file, named from System.currentTimeMillis() with a .jpg suffix, in
     * the "myt" directory under external storage. Any failure while writing shows a toast and
     * returns before MediaStore, the scan broadcast or sharing are reached.
     */
    public void saveImageToGallerys(Bitmap bmp, boolean isShare) {
        if (bmp == null) {
            Utils.showToast(this, "保存出错了...");
            return;
        }
        File appDir = new File(Environment.getExternalStorageDirectory(), "myt");
        // If the directory is still missing after this, opening the FileOutputStream below throws
        // FileNotFoundException, and the first catch shows its toast.
        if (!appDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        final File file = new File(appDir, fileName);
        // Quality 100 is the JPEG maximum. try-with-resources closes the stream after the flush,
        // whether the write succeeds or fails.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            Utils.showToast(this, "文件未发现...");
            e.printStackTrace();
            return;
        } catch (IOException e) {
            Utils.showToast(this, "保存出错了...");
            e.printStackTrace();
            return;
        } catch (Exception e){
            Utils.showToast(this, "保存出错了...");
            e.printStackTrace();
            return;
        }
        // 其次把文件插入到系统图库
        try {
            // This step runs only after the write above succeeded. A FileNotFoundException here is
            // only logged.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
        // Saving confirms at once. Sharing shows no toast and instead hands the file to another
        // app.
        if(!isShare) {
            Utils.showToast(this, "保存二维码成功");
        }
        if(isShare){
            // The runnable runs 1000 ms later on the main looper, because onClick runs there.
            // getUriForFile needs a FileProvider declared with the authority packageName +
            // ".fileprovider" whose paths cover this file; otherwise it throws
            // IllegalArgumentException. The read-permission flag lets the receiving app open the
            // content URI.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    Uri uri = FileProvider.getUriForFile(EWMActivity.this, getPackageName() + ".fileprovider", file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/jpeg");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(shareIntent);
                }
            }, 1000);
        }
    }
}
