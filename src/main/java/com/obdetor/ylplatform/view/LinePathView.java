/*
 * Collects each touch stroke in a Path while the finger is down and draws it live over a cached
 * white bitmap. On finger-up the stroke is painted into that bitmap and the Path is emptied, so
 * the bitmap gathers every finished stroke. onSizeChanged must run before any stroke is kept,
 * because it creates the bitmap and its canvas. clear repaints that bitmap white.
 */
package com.obdetor.ylplatform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A signature pad: the finger draws black strokes on white; the drawing is kept as a Bitmap. */
public class LinePathView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Recreated white on every size change with both sides positive, so strokes drawn earlier are
     * lost when the view is resized.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;

    public LinePathView(Context context) {
        this(context, null);
    }

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            cacheCanvas.drawColor(Color.WHITE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cacheBitmap != null) {
            // Finished strokes are drawn first, then the stroke in progress on top of them.
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                if (cacheCanvas != null) {
                    cacheCanvas.drawPath(path, paint);
                }
                // Resetting after the commit keeps the live path to one stroke, so onDraw never
                // draws a committed stroke twice.
                path.reset();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
        return true;
    }

    /** Wipes the drawing. */
    public void clear() {
        path.reset();
        if (cacheCanvas != null) {
            cacheCanvas.drawColor(Color.WHITE);
        }
        invalidate();
    }

    /** The drawing so far (null before the pad has a size). */
    public Bitmap getCachebBitmap() {
        return cacheBitmap;
    }
}
