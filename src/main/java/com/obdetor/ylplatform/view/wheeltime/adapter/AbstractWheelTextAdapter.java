package com.obdetor.ylplatform.view.wheeltime.adapter;

import android.content.Context;

/** The items of a wheel as texts, and the size they are drawn in (sp). */
public abstract class AbstractWheelTextAdapter {
    protected final Context context;
    private int textSize = 16;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
