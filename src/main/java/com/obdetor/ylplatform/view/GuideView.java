/*
 * Shades its whole area with a hole around the target view and places the custom guide view just
 * below that hole. The hole comes from an even-odd path that holds both the full rectangle and a
 * circle, so only their overlap stays unfilled. onDraw and onLayout both take the circle from
 * targetCircle, which maps the target's window position into this view's coordinates. The Builder
 * writes the fields directly before show adds the view to the Activity's content frame. A tap goes
 * to the callback, or hides the guide when no callback is set.
 */
package com.obdetor.ylplatform.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A first-time guide over the whole screen: everything is shaded but a circle around the target
 * view, and the guide's own view (a hint text) sits below the target. A tap on it tells the
 * OnClickCallback. Built with Builder.newInstance(context)…build(); show() lays it over the
 * Activity, hide() takes it off.
 */
public class GuideView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private View targetView;
    private View customGuideView;
    private Direction direction = Direction.BOTTOM;
    private MyShape shape = MyShape.CIRCULAR;
    private OnClickCallback onClickCallback;

    private GuideView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default, so without this neither the shade nor the hole
        // would be drawn.
        setWillNotDraw(false);
        paint.setColor(0x80000000);
        setOnClickListener(v -> {
            if (onClickCallback != null) {
                onClickCallback.onClickedGuideView();
            } else {
                hide();
            }
        });
    }

    public void show() {
        // Adding a view that already has a parent throws, and only an Activity offers a content
        // frame to add to.
        if (getParent() != null || !(getContext() instanceof Activity)) {
            return;
        }
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Where the target is on this view, as centre x, centre y and radius. */
    private float[] targetCircle() {
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        // Subtracting this view's own window position makes the centre relative to it. For
        // example, a 100×60 target at (300, 500), with this view at (0, 80), gives centre (350,
        // 450) and radius 50.
        float cx = target[0] - self[0] + targetView.getWidth() / 2f;
        float cy = target[1] - self[1] + targetView.getHeight() / 2f;
        // The radius is half the target's longer side, so the circle spans the target's full width
        // or height.
        return new float[]{cx, cy, Math.max(targetView.getWidth(), targetView.getHeight()) / 2f};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super.onLayout runs first so the guide view already has its width for centring. The
        // guide's top edge then sits on the circle's bottom; other directions are not placed at
        // all.
        if (customGuideView != null && targetView != null && direction == Direction.BOTTOM) {
            float[] circle = targetCircle();
            customGuideView.setX(circle[0] - customGuideView.getWidth() / 2f);
            customGuideView.setY(circle[1] + circle[2]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // With EVEN_ODD, the area inside both the rectangle and the circle is left unfilled, which
        // forms the hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // Without a target, or with another shape, the whole view is shaded.
        if (targetView != null && shape == MyShape.CIRCULAR) {
            float[] circle = targetCircle();
            path.addCircle(circle[0], circle[1], circle[2], Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    public enum Direction {
        BOTTOM
    }

    public enum MyShape {
        CIRCULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            // The guide view becomes a child of this view, so it is drawn after onDraw and
            // therefore above the shade.
            guideView.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        /**
         * Replaces the half-transparent black set in the constructor.
         */
        public Builder setBgColor(int color) {
            guideView.paint.setColor(color);
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            guideView.onClickCallback = callback;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
