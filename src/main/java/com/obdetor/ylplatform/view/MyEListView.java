package com.obdetor.ylplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** An ExpandableListView as tall as its open groups and rows, for a list inside a ScrollView. */
public class MyEListView extends ExpandableListView {

    public MyEListView(Context context) {
        super(context);
    }

    public MyEListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
