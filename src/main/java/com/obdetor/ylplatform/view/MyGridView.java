/*
 * After the children are drawn, paints a 1-pixel line in the view_line colour along the right edge
 * of each child except the last in its row. It also draws a line along every child's bottom edge,
 * which gives dividers between the cells.
 */
package com.obdetor.ylplatform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obdetor.ylplatform.R;

/** A MyGridViewNoLine that draws thin lines between its cells. */
public class MyGridView extends MyGridViewNoLine {
    private final Paint line = new Paint();

    public MyGridView(Context context) {
        this(context, null);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setColor(context.getResources().getColor(R.color.view_line, null));
        line.setStrokeWidth(1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The floor of 1 keeps the modulo below from using a zero or negative column count.
        int columns = Math.max(1, getNumColumns());
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            // Counting from the first child with 3 columns, children 2, 5 and 8 give (i + 1) % 3
            // == 0 and get no right-hand line.
            if ((i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), line);
            }
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), line);
        }
    }
}
