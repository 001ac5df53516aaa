/*
 * Builds up to two cards from the adapter and stacks them at full size, then drives the top card
 * by touch. Touches are judged against the touch slop in both onInterceptTouchEvent and
 * onTouchEvent. A drag moves and tilts the top card and reports progress to the fling listener. On
 * release the card is thrown out, snapped back, or treated as a click. After an exit, or a change
 * in the adapter's data, the stale flag makes the next layout rebuild all cards from the adapter.
 */
package com.obdetor.ylplatform.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A stack of cards from the adapter, the first item on top. The top card follows the finger;
 * thrown past a quarter of the width it leaves: the fling listener is told to drop the first
 * item (removeFirstObjectInAdapter), which side it left by, and how many items are left. A touch
 * that doesn't move is a click on the card. setIsNeedSwipe(false) keeps the cards still.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {
    /**
     * Only this many cards are built at once. With 5 items, cards are made for positions 1 and 0
     * only.
     */
    private static final int MAX_VISIBLE = 2;

    /**
     * The platform's touch slop in pixels: movement within it still counts as a tap.
     */
    private final int touchSlop;
    private Adapter adapter;
    private onFlingListener flingListener;
    private OnItemClickListener onItemClickListener;
    private boolean isNeedSwipe = true;
    private View topCard;
    private float downX, downY;
    private boolean dragging;
    /** The cards are made again from the adapter only after its data changed, not on every layout. */
    private boolean stale = true;

    /**
     * A data change only marks the cards stale and asks for a layout; the rebuild itself happens
     * in onLayout.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            stale = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            stale = true;
            requestLayout();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIsNeedSwipe(boolean isNeedSwipe) {
        this.isNeedSwipe = isNeedSwipe;
    }

    public void setFlingListener(onFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        stale = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return topCard;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (stale) {
            stale = false;
            // Every card is dropped and made again with a null convertView, so card views are
            // never reused between rebuilds.
            removeAllViewsInLayout();
            topCard = null;
            int shown = adapter == null ? 0 : Math.min(adapter.getCount(), MAX_VISIBLE);
            // The last one added is drawn on top, so the first item goes in last.
            for (int position = shown - 1; position >= 0; position--) {
                // Because the loop counts down, the last card made is for position 0, so topCard
                // ends up as the first item's view.
                topCard = adapter.getView(position, null, this);
                addViewInLayout(topCard, -1, generateDefaultLayoutParams(), true);
            }
        }
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            // Every card is measured and laid out at the full padded size, so the cards lie
            // exactly on top of each other.
            card.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            card.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Buttons on a card keep their taps; a drag is taken over once it passes the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The framework calls this for every ACTION_DOWN, so downX and downY are set here before
        // onTouchEvent uses them.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
            dragging = true;
        }
        // Returning true once the slop is passed takes the rest of the gesture from the child,
        // which gets a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no cards, the touch is not consumed and goes to whatever is behind.
        if (topCard == null) {
            return false;
        }
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                // When no child took the down, later moves come straight here without
                // interception, so the slop check is repeated.
                if (!dragging && Math.hypot(dx, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && isNeedSwipe) {
                    topCard.setTranslationX(dx);
                    // The tilt grows with the drag: with width 800 and dx 100, rotation is 100 /
                    // 800 * 15 = 1.875 degrees.
                    topCard.setRotation(dx / getWidth() * 15);
                    if (flingListener != null) {
                        // Progress is dx over a quarter of the width, clamped to [-1, 1]. With
                        // width 800, dx 100 gives 0.5 and dx 300 gives 1. Both arguments get the
                        // same value.
                        float progress = Math.max(-1, Math.min(1, dx / (getWidth() / 4f)));
                        flingListener.onScroll(progress, progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release that never passed the slop is a click on the top card, reported with
                // adapter item 0.
                if (!dragging) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClicked(event, topCard, adapter.getItem(0));
                    }
                } else if (isNeedSwipe && Math.abs(dx) > getWidth() / 4f) {
                    cardExit(dx < 0);
                } else {
                    // A drag too short to throw returns the card to its resting place and angle.
                    topCard.setTranslationX(0);
                    topCard.setRotation(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                topCard.setTranslationX(0);
                topCard.setRotation(0);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void cardExit(boolean left) {
        // The item is read before removeFirstObjectInAdapter runs, so the exit callbacks get the
        // card that left, not the next one.
        Object dataObject = adapter.getItem(0);
        if (flingListener != null) {
            flingListener.removeFirstObjectInAdapter();
            if (left) {
                flingListener.onLeftCardExit(dataObject);
            } else {
                flingListener.onRightCardExit(dataObject);
            }
            // The count is read after the listener has removed the first item.
            flingListener.onAdapterAboutToEmpty(adapter.getCount());
        }
        // The cards are rebuilt even if the adapter sends no change notice, so the next card comes
        // up at once.
        stale = true;
        requestLayout();
    }

    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float progress, float scrollXProgress);
    }

    public interface OnItemClickListener {
        void onItemClicked(MotionEvent event, View v, Object dataObject);
    }
}
