package com.norberex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A slider intended for setting minutes.
 */
public class MinutesSeekbar extends RangedSeekbar {

    public MinutesSeekbar(Context context) {
        this(context, null);
    }

    public MinutesSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Integer getValue() {
        // The thumb holds whole minutes, and this returns milliseconds, e.g. 5 gives 300000. Thumb
        // values above 35791 overflow int.
        return thumb.getValue() * 60 * 1000;
    }

    @Override
    public void setValue(int millis) {
        // The argument is in milliseconds, and integer division truncates, so 90000 gives 1
        // minute.
        thumb.setValue(millis / 60 / 1000);
    }

    @Override
    public void setRange(int lowerRange, int upperRange) {
        slider.setRange((lowerRange / 60) / 1000, (upperRange / 60) / 1000, null);
    }
}
