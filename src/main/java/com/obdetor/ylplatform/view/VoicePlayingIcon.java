/*
 * Draws four bottom-aligned bars in the theme colour. While playing, a posted runnable moves a
 * frame counter forward every 120 ms, works out each bar's height from a sine shifted by the bar's
 * index, redraws, and posts itself again. stop and detaching clear the flag and remove the pending
 * post.
 */
package com.obdetor.ylplatform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obdetor.ylplatform.R;

/** Bars that rise and fall while the sound plays (start) and stand still when it stops (stop). */
public class VoicePlayingIcon extends View {
    private static final int BARS = 4;
    private static final long FRAME_MS = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fractions of the view height, shown until the first frame runs and kept as they are after
     * stop.
     */
    private final float[] heights = {0.4f, 0.7f, 0.5f, 0.8f};
    private boolean playing;
    private int frame;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            frame++;
            for (int i = 0; i < BARS; i++) {
                // Heights stay between 0.25 and 1.0; the i * 2 shift keeps neighbouring bars out
                // of step.
                heights[i] = 0.25f + 0.75f * (float) Math.abs(Math.sin((frame + i * 2) * 0.6));
            }
            invalidate();
            if (playing) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public VoicePlayingIcon(Context context) {
        this(context, null);
    }

    public VoicePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.theme_color, null));
    }

    public void start() {
        // The guard stops a second start from posting a second chain of frames.
        if (!playing) {
            playing = true;
            post(step);
        }
    }

    public void stop() {
        playing = false;
        removeCallbacks(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars and gaps share seven equal slots: with width 70, slot is 10 and the bars start at
        // 0, 20, 40 and 60.
        float slot = getWidth() / (float) (BARS * 2 - 1);
        for (int i = 0; i < BARS; i++) {
            float left = i * 2 * slot;
            canvas.drawRect(left, getHeight() * (1 - heights[i]), left + slot, getHeight(), paint);
        }
    }
}
