package com.obdetor.ylplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView as tall as all its rows, for a grid inside a ScrollView or a list row. */
public class MyGridViewNoLine extends GridView {

    public MyGridViewNoLine(Context context) {
        super(context);
    }

    public MyGridViewNoLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
