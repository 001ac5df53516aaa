/*
 * Scans a QR code with the camera and passes its text to CheckActivity. The surface view is
 * inflated from a stub on the first resume. The camera opens only once the surface exists: at once
 * when mHasSurface is already set, otherwise from surfaceCreated. CaptureActivityHandler2 is
 * created after the driver opens. onPause stops it, hides the surface and closes the driver, so
 * the next onResume starts over. A null or empty decode hands control to DecodeManager with a
 * callback that restarts preview and decoding.
 */
package com.obdetor.ylplatform.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.google.zxing.Result;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.tools.CameraManager;
import com.obdetor.ylplatform.tools.CaptureActivityHandler2;
import com.obdetor.ylplatform.tools.DecodeManager;
import com.obdetor.ylplatform.tools.InactivityTimer;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ScannerFinderView2;

import java.io.IOException;

/**
 * Description:扫码校验二维码
 */
public class ScannerActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PictureCallback, Camera.ShutterCallback {
    private ScannerFinderView2 mQrCodeFinderView;
    private ViewStub mSurfaceViewStub;
    private SurfaceView mSurfaceView;
    private boolean mHasSurface;
    private InactivityTimer mInactivityTimer;
    private CaptureActivityHandler2 mCaptureActivityHandler;
    private DecodeManager mDecodeManager = new DecodeManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_scanner);
        initView();
        initData();
    }

    private void initView() {
        setTitles("扫一扫");
        mQrCodeFinderView = findViewById(R.id.qr_code_view_finder);
        mSurfaceViewStub = findViewById(R.id.qr_code_view_stub);
        // Stays false until surfaceCreated reports a usable surface.
        mHasSurface = false;
    }

    public Rect getCropRect() {
        return mQrCodeFinderView.getRect();
    }

    private void initData() {
        mInactivityTimer = new InactivityTimer(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, before initCamera calls CameraManager.get() to open the driver.
        CameraManager.init();
        initCamera();
    }

    private void initCamera() {
        // A ViewStub can be inflated only once, so later resumes reuse the inflated view and just
        // make it visible again.
        if (mSurfaceView == null) {
            mSurfaceViewStub.setLayoutResource(R.layout.layout_surface_view);
            mSurfaceView = (SurfaceView) mSurfaceViewStub.inflate();
        } else {
            mSurfaceView.setVisibility(View.VISIBLE);
        }
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        // On the first resume the surface does not exist yet, so only the callback is registered
        // and surfaceCreated opens the camera later.
        if (mHasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Legacy surface type setting; newer Android versions ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleanup runs only when a capture handler exists, which is only after the driver opened
        // successfully.
        if (mCaptureActivityHandler != null) {
            try {
                mCaptureActivityHandler.quitSynchronously();
                mCaptureActivityHandler = null;
                // Reset so that the next onResume waits for surfaceCreated rather than opening the
                // camera on a surface that the hidden view gives up.
                mHasSurface = false;
                if (mSurfaceView != null) {
                    mSurfaceView.setVisibility(View.INVISIBLE);
                }
                CameraManager.get().closeDriver();
            } catch (Exception e) {
                // Any failure while stopping the camera closes the screen.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mInactivityTimer != null) {
            mInactivityTimer.shutdown();
        }
        super.onDestroy();
    }

    public void handleDecode(Result result) {
        // The inactivity timer is notified on every decode, whether or not it succeeded.
        mInactivityTimer.onActivity();
        if (result == null) {
            mDecodeManager.showCouldNotReadQrCodeFromScanner(this,
                    new DecodeManager.OnRefreshCameraListener() {
                        @Override
                        public void refresh() {
                            restartPreview();
                        }
                    });
        } else {
            handleResult(result);
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        boolean isOk;
        try {
            // Both an IOException and a RuntimeException show the camera-not-found toast and close
            // the screen. A false return leaves the finder hidden and the background shown.
            isOk = CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Toast.makeText(this, getString(R.string.camera_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.camera_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (isOk) {
            mQrCodeFinderView.setVisibility(View.VISIBLE);
            findViewById(R.id.qr_code_view_background).setVisibility(View.GONE);
            // An existing handler is reused, so repeated calls do not start a second one.
            if (mCaptureActivityHandler == null) {
                mCaptureActivityHandler = new CaptureActivityHandler2(this);
            }
        } else {
            return;
        }
    }

    public void restartPreview() {
        // Does nothing before the camera has opened, because the handler is still null then.
        if (mCaptureActivityHandler != null) {
            try {
                mCaptureActivityHandler.restartPreviewAndDecode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * ShutterCallback Implementation
     */
    @Override
    public void onShutter() {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a repeated callback from opening the driver a second time.
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    public Handler getCaptureActivityHandler() {
        return mCaptureActivityHandler;
    }

    private void handleResult(Result rawResult) {
        // A decode that produced empty text is treated like a failed read and offers the same
        // restart.
        if (TextUtils.isEmpty(rawResult.getText())) {
            mDecodeManager.showCouldNotReadQrCodeFromScanner(this, new DecodeManager.OnRefreshCameraListener() {
                @Override
                public void refresh() {
                    restartPreview();
                }
            });
        } else {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            long vibratorTime = 200;
            // A 200 ms vibration confirms that a code was read.
            vibrator.vibrate(vibratorTime);
            String code = rawResult.getText();
            Utils.loge(code);
            startActivity(new Intent(this, CheckActivity.class).putExtra("codeStr", code));
            // The scanner finishes, so going back from CheckActivity skips this screen.
            finish();
        }
    }

    /**
     * PictureCallback Implementation
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // A null image is ignored; otherwise the capture handler is paused.
        if (data == null) {
            return;
        }
        mCaptureActivityHandler.onPause();
    }

    public boolean isQRCode() {
        return true;
    }
}
