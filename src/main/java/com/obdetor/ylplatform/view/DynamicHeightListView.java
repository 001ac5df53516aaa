package com.obdetor.ylplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView as tall as its rows (the type lists of the publish pop-ups). */
public class DynamicHeightListView extends ListView {

    public DynamicHeightListView(Context context) {
        super(context);
    }

    public DynamicHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
