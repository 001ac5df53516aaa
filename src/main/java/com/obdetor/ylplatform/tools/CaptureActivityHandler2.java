/*
 * Drives barcode decoding for the scanner as a loop: request one preview frame, decode its
 * viewfinder region on a dedicated background thread, then on the main thread either deliver the
 * result or request another frame. The scanning flag gates each step, so onPause or
 * quitSynchronously stops the loop at the next frame and a late result is dropped. CameraManager
 * must be initialised before this handler is built, because the constructor starts the preview at
 * once.
 */
package com.obdetor.ylplatform.tools;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.mine.ScannerActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Runs the scanner's decoding: takes one preview frame at a time from the camera, decodes the part
 * inside the viewfinder on a background thread, asks for the next frame while nothing is found,
 * and hands the first code read to the scanner (on the main thread).
 */
public class CaptureActivityHandler2 extends Handler implements Camera.PreviewCallback {
    private final ScannerActivity activity;
    /**
     * One reader reused for every frame; after construction only the decode thread uses it.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean scanning;

    public CaptureActivityHandler2(ScannerActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // In QR mode only QR codes are tried; otherwise the hints are empty and the reader tries
        // its default formats.
        if (activity.isQRCode()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        restartPreviewAndDecode();
    }

    public void restartPreviewAndDecode() {
        scanning = true;
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(this);
    }

    /** Stops asking for frames until restartPreviewAndDecode. */
    public void onPause() {
        // The preview keeps running and a frame already requested still arrives, but
        // onPreviewFrame ignores it.
        scanning = false;
    }

    public void quitSynchronously() {
        scanning = false;
        // Stopping the preview also clears the one-shot callback, so no further frames reach this
        // handler.
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most half a second for a running decode; a result it posts later meets the
            // cleared flag and is dropped.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Returning without requesting a new frame is what ends the loop.
        if (!scanning || data == null) {
            return;
        }
        // Size and crop are computed here before posting, so the decode thread never touches the
        // camera or views.
        final Point size = CameraManager.get().getPreviewSize();
        final Rect crop = frameRect(size.x, size.y);
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size.x, size.y, crop);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked on arrival because the scanner may have paused or quit while
                        // the frame was decoding.
                        if (!scanning) {
                            return;
                        }
                        if (result != null) {
                            // Cleared before handing over, so only the first result is delivered;
                            // scanning resumes only through restartPreviewAndDecode.
                            scanning = false;
                            activity.handleDecode(result);
                        } else {
                            // No code found: ask for exactly one more frame.
                            CameraManager.get().requestPreviewFrame(CaptureActivityHandler2.this);
                        }
                    }
                });
            }
        });
    }

    private Result decode(byte[] data, int width, int height, Rect crop) {
        try {
            // The crop is in frame coordinates, so only that region of the luminance plane is
            // read; false means no horizontal mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    crop.left, crop.top, crop.width(), crop.height(), false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Reset after every attempt so state from one frame does not carry into the next.
            reader.reset();
        }
    }

    /**
     * The viewfinder's square in the frame's own (sensor) coordinates; the whole frame when the
     * viewfinder has no size yet.
     */
    private Rect frameRect(int frameWidth, int frameHeight) {
        Rect whole = new Rect(0, 0, frameWidth, frameHeight);
        View finder = activity.findViewById(R.id.qr_code_view_finder);
        Rect r = activity.getCropRect();
        if (finder == null || finder.getWidth() == 0 || finder.getHeight() == 0 || r.isEmpty()) {
            return whole;
        }
        int orientation = CameraManager.get().getDisplayOrientation();
        boolean turned = orientation == 90 || orientation == 270;
        // The frame as shown on the screen: turned by the display orientation.
        int shownWidth = turned ? frameHeight : frameWidth;
        int shownHeight = turned ? frameWidth : frameHeight;
        // Scales view pixels to frame pixels on the shown axes. Example: a 1280x720 frame at
        // orientation 90 shows as 720x1280; with a 1080x1920 viewfinder and crop left 240, right
        // 840, top 660, bottom 1260, this gives left 160, right 560, top 440, bottom 840.
        int left = r.left * shownWidth / finder.getWidth();
        int right = r.right * shownWidth / finder.getWidth();
        int top = r.top * shownHeight / finder.getHeight();
        int bottom = r.bottom * shownHeight / finder.getHeight();
        Rect rect;
        switch (orientation) {
            case 90:
                // Shown x maps to frameHeight minus frame y and shown y to frame x; the example
                // gives (440, 160, 840, 560).
                rect = new Rect(top, frameHeight - right, bottom, frameHeight - left);
                break;
            case 180:
                rect = new Rect(frameWidth - right, frameHeight - bottom, frameWidth - left, frameHeight - top);
                break;
            case 270:
                rect = new Rect(frameWidth - bottom, left, frameWidth - top, right);
                break;
            default:
                rect = new Rect(left, top, right, bottom);
                break;
        }
        // intersect clips the crop to the frame in place; when they do not overlap, the whole
        // frame is used.
        return rect.intersect(whole) ? rect : whole;
    }
}
