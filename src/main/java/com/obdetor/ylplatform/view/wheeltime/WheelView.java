/*
 * Draws the adapter's texts in a column with the current item centred between two lines, and turns
 * them by vertical drags. A drag adds to a pixel offset. turnByOffset changes currentItem by one
 * whenever the offset reaches a full row. On release it rounds at half a row, the offset is
 * cleared and the listeners are told the wheel has finished. Row height comes from the adapter's
 * text size, so setViewAdapter must run before the wheel measures or draws items. A cyclic wheel
 * wraps indexes in setCurrentItem and onDraw; other wheels clamp at their ends.
 */
package com.obdetor.ylplatform.view.wheeltime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.obdetor.ylplatform.view.wheeltime.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: the adapter's items in a column, the current one in the middle between two
 * lines. Dragging turns it one item per row height; letting go settles on the nearest item and
 * tells the scrolling listeners. A cyclic wheel goes round past its ends.
 */
public class WheelView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private boolean cyclic;
    private float offset;
    private float lastY;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFCCCCCC);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // The adapter's size is taken as sp and turned into pixels here, and it sets the row
        // height through itemHeight.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(),
                getResources().getDisplayMetrics()));
        // Re-applies the current index against the new adapter's count, clamping or wrapping it.
        setCurrentItem(currentItem);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out of range items are wrapped round on a cyclic wheel and clamped on the others. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            currentItem = 0;
        } else if (cyclic) {
            // Wraps negative values as well: with 12 items, -1 becomes 11 and 13 becomes 1.
            currentItem = ((index % count) + count) % count;
        } else {
            currentItem = Math.max(0, Math.min(count - 1, index));
        }
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemHeight() {
        // Row height is 2.4 times the text size in pixels; with 20 px text, each row is 48 px.
        return (int) (textPaint.getTextSize() * 2.4f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is rows times row height, for example 5 × 48 = 240 px, but the
        // parent's measure spec has the last word.
        int height = itemHeight() * visibleItems;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        // One more row than visible is drawn on each side, so rows sliding in during a drag are
        // already there: 5 visible gives rows -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // A cyclic wheel draws wrapped items past its ends; on other wheels those rows are
                // left blank.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // Only the centred item, with no drag under way, gets the dark colour; all others, and
            // the centre during a drag, are grey.
            textPaint.setColor(i == 0 && offset == 0 ? 0xFF212121 : 0xFF9E9E9E);
            // Moving the baseline by half of descent plus ascent centres the text's height on y.
            float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, baseline, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a parent scroll container from taking the vertical drag away from the
                // wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The flag stops a second started event for a gesture already under way.
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // During a drag only whole rows turn the wheel; the rest stays in offset and
                // shifts the drawing.
                turnByOffset(itemHeight());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Half a row on release rounds to the nearest item: with 48 px rows, an offset of
                // 30 steps back one item, and 20 does not.
                turnByOffset(itemHeight() / 2f);
                // Whatever was left after rounding is dropped, so the wheel rests with the chosen
                // item exactly centred.
                offset = 0;
                invalidate();
                scrolling = false;
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves whole items while the drag is at least one step long; dragging down goes back. */
    private void turnByOffset(float step) {
        int count = adapter.getItemsCount();
        // A positive offset (dragging down) goes to earlier items, each taking one row off the
        // offset, until a non-cyclic wheel reaches item 0.
        while (offset >= step && (cyclic || currentItem > 0)) {
            offset -= itemHeight();
            setCurrentItem(currentItem - 1);
        }
        while (offset <= -step && (cyclic || currentItem < count - 1)) {
            offset += itemHeight();
            setCurrentItem(currentItem + 1);
        }
        // At a non-cyclic end the offset beyond it is dropped, so the first or last item cannot be
        // pulled away from the centre.
        if (!cyclic && ((currentItem == 0 && offset > 0) || (currentItem == count - 1 && offset < 0))) {
            offset = 0;
        }
    }
}
