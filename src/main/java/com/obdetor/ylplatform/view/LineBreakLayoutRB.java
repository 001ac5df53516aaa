/*
 * Arranges RadioGroup children left to right, wrapping to a new row when the next child would not
 * fit, with fixed horizontal and vertical gaps converted from dp. onMeasure simulates the same
 * flow to count rows and derive the group's height, and onLayout then places each child row by row
 * from the measured child sizes. Both passes share the two spacing fields set in the constructors,
 * and layout relies on the sizes from measurement, which the framework runs first.
 */
package com.obdetor.ylplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.obdetor.ylplatform.tools.Utils;

public class LineBreakLayoutRB extends RadioGroup {

    private static final String TAG = "LineBreakLayout";

    /**
     * 左右间隔
     */
    private int LEFT_RIGHT_SPACE ;
    /**
     * 上下间隔
     */
    private int ROW_SPACE ;

    private Context context;

    public LineBreakLayoutRB(Context context) {
        super(context);
        this.context = context;
        // Gaps are fixed at construction as 10dp between items and 20dp between rows, converted to
        // pixels for this context.
        LEFT_RIGHT_SPACE = Utils.dp2px(context,10.0F);
        ROW_SPACE = Utils.dp2px(context,20.0F);
    }

    public LineBreakLayoutRB(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LEFT_RIGHT_SPACE = Utils.dp2px(context,10.0F);
        ROW_SPACE = Utils.dp2px(context,20.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //measure每个子view
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        //获取自定义ViewGroup的高度模式
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        //自定义ViewGroup自身占用高度
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        //自定义ViewGroup自身占用宽度
        int widthCustom = MeasureSpec.getSize(widthMeasureSpec);

        // With an EXACTLY height the parent's size is kept as is; otherwise the height is derived
        // from the number of rows the children need. Width always takes the spec size, whatever
        // its mode.
        if (modeHeight != MeasureSpec.EXACTLY) {
            int childCount = getChildCount();
            if (childCount <= 0) {
                sizeHeight = 0;
            } else {
                //行数
                int row = 1;
                //自定义ViewGroup一行剩余宽度
                int leftWidth = widthCustom;
                for (int i = 0; i < childCount; i++) {
                    //子view占用的宽度
                    int childWidth = getChildAt(i).getMeasuredWidth();
                    Log.v(TAG, "标签宽度:"+childWidth + " 行数：" + row + "  剩余宽度：" + leftWidth);
                    // A child fits only if the room left after one gap still holds it; each child,
                    // fitting or not, then uses up one gap. Example: width 300, gap 30, three
                    // 120-wide children: 300 becomes 150, then 0, then 0-30 < 120 wraps the third,
                    // giving 2 rows.
                    if (leftWidth - LEFT_RIGHT_SPACE >= childWidth) {
                        //宽度足够，更新剩余宽度
                        leftWidth = leftWidth - childWidth;
                    } else {
                        //宽度不够，换行，更新行数、剩余宽度
                        row++;
                        leftWidth = widthCustom - childWidth;
                    }
                    leftWidth = leftWidth - LEFT_RIGHT_SPACE;
                }
                //子view占用的高度
                int childHeight = getChildAt(0).getMeasuredHeight();
                //自定义ViewGroup的高度
                sizeHeight = row * childHeight + ROW_SPACE * (row - 1);

                // The height above treats every row as tall as the first child: 2 rows of 40px
                // children with a 60px row gap give 2*40+60 = 140.
                Log.v(TAG, "总高度:"+sizeHeight + " 行数：" + row + "  标签高度：" + childHeight);
            }
        }
        //设置自定义ViewGroup自身的宽高
        setMeasuredDimension(widthCustom, sizeHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //行数
        int row = 0;
        //ViewGroup中每一个childView的位置参数
        int left = 0;
        int right;
        int top;
        int bottom;
        //获取ViewGroup中所有view的数量
        int childCount = getChildCount();
        // Each child starts one gap after the previous right edge. If its right edge would pass
        // the usable width, it moves to x=0 on the next row, whose top is row * (row gap + this
        // child's height).
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            int childMeasuredWidth = view.getMeasuredWidth();
            int childMeasuredHeight = view.getMeasuredHeight();
            //right=left+child占用宽度
            right = left + childMeasuredWidth;
            //子view底部距离上边的高度=行数*(行间距+child高度)+一行child占用高度
            bottom = row * (ROW_SPACE + childMeasuredHeight) + childMeasuredHeight;
            // The first child that would pass (r - l) - LEFT_RIGHT_SPACE moves to x=0 on the next row.
            if (right > r - l - LEFT_RIGHT_SPACE) {
                //换行
                row++;
                //换行后重置right
                right = childMeasuredWidth;
                //更新bottom
                bottom = row * (ROW_SPACE + childMeasuredHeight) + childMeasuredHeight;
            }
            //left=right-child占用宽度
            left = right - childMeasuredWidth;
            top=bottom-childMeasuredHeight;
            Log.d(TAG, "left = " + left + " top = " + top + " right = " + right + " botom = " + bottom);
            //摆放每一个childView
            view.layout(left, top, right, bottom);

            //更新left
            left = right + LEFT_RIGHT_SPACE;
        }
    }

}
