package com.obnelia.yuerdashi.ui.pickerview.adapter;

import java.util.Locale;

/**
 * The whole numbers from min to max (both included), as at least two-digit text ("08", "30",
 * "2016"), as hours, minutes and dates are written.
 */
public class NumericWheelAdapter implements WheelAdapter<String> {

    private final int mMin;
    private final int mMax;

    public NumericWheelAdapter(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // "%02d" only pads up to two digits, so 2016 stays whole. Locale.US keeps the digits
            // ASCII.
            return String.format(Locale.US, "%02d", mMin + index);
        }
        return "";
    }

    @Override
    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    @Override
    public int indexOf(String o) {
        try {
            // This is the inverse of getItem: "08" with min 1 gives 7. Numbers outside the range
            // give out-of-range indexes, and non-numbers give -1.
            return Integer.parseInt(o.trim()) - mMin;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
