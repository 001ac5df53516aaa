/*
 * Computes a centred square whose side is 70% of the view's shorter side and paints a translucent
 * black mask over the four bands around it. It then draws short L-shaped marks in the theme colour
 * at the square's corners. getRect recomputes the square from the current size on every call and
 * returns one reused Rect, so a caller that keeps it sees it change.
 */
package com.obdetor.ylplatform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obdetor.ylplatform.R;

/**
 * The scanner's viewfinder: the camera picture is dimmed outside a centred square with marked
 * corners; getRect is that square, the part of the picture that is decoded.
 */
public class ScannerFinderView2 extends View {
    private final Paint mask = new Paint();
    private final Paint corner = new Paint();
    private final Rect frame = new Rect();

    public ScannerFinderView2(Context context) {
        this(context, null);
    }

    public ScannerFinderView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask.setColor(0x99000000);
        corner.setColor(context.getResources().getColor(R.color.theme_color, null));
        corner.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /** The square the code must sit in, in this view's coordinates. */
    public Rect getRect() {
        // For a 1080 × 1920 view: side = 756, left = 162, top = 582.
        int side = (int) (Math.min(getWidth(), getHeight()) * 0.7f);
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        frame.set(left, top, left + side, top + side);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = getRect();
        int w = getWidth();
        // The top, left, right and bottom bands tile the view outside the square without
        // overlapping, so the mask's alpha is even everywhere.
        canvas.drawRect(0, 0, w, r.top, mask);
        canvas.drawRect(0, r.top, r.left, r.bottom, mask);
        canvas.drawRect(r.right, r.top, w, r.bottom, mask);
        canvas.drawRect(0, r.bottom, w, getHeight(), mask);
        // Each arm of a mark is an eighth of the side, 94.5 px for a 756 px square.
        float len = r.width() / 8f;
        canvas.drawLine(r.left, r.top, r.left + len, r.top, corner);
        canvas.drawLine(r.left, r.top, r.left, r.top + len, corner);
        canvas.drawLine(r.right, r.top, r.right - len, r.top, corner);
        canvas.drawLine(r.right, r.top, r.right, r.top + len, corner);
        canvas.drawLine(r.left, r.bottom, r.left + len, r.bottom, corner);
        canvas.drawLine(r.left, r.bottom, r.left, r.bottom - len, corner);
        canvas.drawLine(r.right, r.bottom, r.right - len, r.bottom, corner);
        canvas.drawLine(r.right, r.bottom, r.right, r.bottom - len, corner);
    }
}
