/*
 * Shows a fixed array on a wheel: the count is the array length, and each item's text is
 * String.valueOf of its element, so a null element reads "null".
 */
package com.obdetor.ylplatform.view.wheeltime.adapter;

import android.content.Context;

/** The given items, as their toString. */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
