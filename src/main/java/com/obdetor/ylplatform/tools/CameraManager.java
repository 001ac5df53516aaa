package com.obdetor.ylplatform.tools;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.obdetor.ylplatform.App;

import java.io.IOException;

/**
 * The scanner's camera: opens the back camera, shows its preview on the scanner's surface,
 * turned to the screen's orientation, and hands single preview frames to the decoder.
 */
public class CameraManager {
    private static CameraManager cameraManager;

    private Camera camera;
    private int displayOrientation;
    private boolean previewing;

    public static void init() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the back camera on the surface; false when the device has none.
     */
    public boolean openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return true;
        }
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            return false;
        }
        Camera opened = Camera.open(id);
        if (opened == null) {
            return false;
        }
        try {
            opened.setPreviewDisplay(holder);
        } catch (IOException e) {
            opened.release();
            throw e;
        }
        displayOrientation = (info.orientation - screenRotation() + 360) % 360;
        opened.setDisplayOrientation(displayOrientation);
        camera = opened;
        return true;
    }

    private int screenRotation() {
        WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame (NV21) goes to the callback, once.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /** The size of the preview frames, as the sensor gives them. */
    public Point getPreviewSize() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new Point(size.width, size.height);
    }

    /** How far (clockwise degrees) the frames are turned to show upright on the screen. */
    public int getDisplayOrientation() {
        return displayOrientation;
    }
}
