/*
 * Shows an image through a matrix that fitCenter resets to fill the view centred whenever the
 * drawable or the view size changes. Pinches and double taps go to zoomBy, which scales around the
 * touch point within 1x to 4x of that fitted size. Drags while zoomed move the matrix. After each
 * change keepInside pulls the image back so it covers the view or sits centred. onTouchEvent feeds
 * both detectors and tells the parent not to take touches while zoomed or during a multi-finger
 * touch.
 */
package com.obdetor.ylplatform.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image shown whole and centred, that the user zooms with two fingers (up to 4x) or a double
 * tap (2x, and back), and drags while zoomed. While zoomed it keeps the touches from the pager it
 * sits in.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Zoom relative to the fitted image, not the bitmap's own size; fitCenter resets it to 1.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // From any zoom above 1 a double tap goes back to 1: at scale 3 the factor is 1/3.
                // At scale 1 it doubles to 2.
                zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 drags are ignored, so the image stays put and the parent can handle
                // the swipe.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    keepInside();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new drawable starts fitted at scale 1, dropping any zoom from the previous one.
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits, so zoom is lost; before the first layout fitCenter returns early
        // and this call does the first fit.
        fitCenter();
    }

    /** Shows the whole image in the middle of the view, at scale 1. */
    private void fitCenter() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The target is clamped first and the matrix scaled by target / scale. At scale 3, a pinch
        // factor of 2 gives a target of 4 and a matrix step of 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        keepInside();
    }

    /** Keeps the image over the view: no gap at an edge while it is larger, centred while smaller. */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            matrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // Smaller than the view: centre it. With size 1000, start 100 and end 700, the shift
            // is (1000 - 600) / 2 - 100 = 100, so the image then spans 200 to 800.
            return (size - (end - start)) / 2 - start;
        }
        // Larger than the view: close a gap at whichever edge shows one, else leave it. With start
        // 50 the shift is -50.
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // Re-evaluated on each event, so the pager gets touches back as soon as the image is
            // at scale 1 with one finger down.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }
}
