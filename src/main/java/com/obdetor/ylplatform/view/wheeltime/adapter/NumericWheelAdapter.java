/*
 * Shows the whole numbers from minValue to maxValue on a wheel, with index 0 being minValue. Each
 * number is printed with the optional format pattern and followed by the label, which is never
 * null.
 */
package com.obdetor.ylplatform.view.wheeltime.adapter;

import android.content.Context;

/** The numbers from minValue to maxValue, each in the given format and followed by the label. */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int minValue, maxValue;
    private final String format;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so minValue 1 and maxValue 12 give 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = minValue + index;
        // With minValue 1 and format "%02d", index 4 gives value 5 and the text "05" plus the
        // label; a null format prints the plain number instead.
        return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
    }
}
