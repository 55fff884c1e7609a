/*
 * Converts raw device integers to app units by multiplying and back by truncating division, with
 * small helpers for trimmed field text, thumb distance, summing and message building.
 */
package common.scale;

import android.widget.TextView;

import com.norberex.ui.views.Thumb;

/**
 * Integer scaling between raw device values and setting units, plus small text and thumb helpers.
 */
public class ScaleUtil {

    /**
     * Raw device value to app units (e.g. minutes to ms, centivolts to mV): value * factor.
     */
    public static int scale(int value, int factor) {
        // The int product is not checked and wraps silently for large values.
        return value * factor;
    }

    /**
     * App units back up to the device's coarser raw unit: integer division, truncating.
     */
    public static int scaleUp(int value, int factor) {
        // Truncates toward zero, so 599 with factor 100 gives 5 and -599 gives -5; a factor of 0
        // throws ArithmeticException.
        return value / factor;
    }

    /**
     * The field's text, trimmed; never null.
     */
    public static String getText(TextView view) {
        return view.getText().toString().trim();
    }

    /**
     * Signed distance from the thumb's value to the given value.
     */
    public static int distanceBetween(Thumb thumb, int value) {
        // Positive when the value lies above the thumb: a thumb at 40 and a value of 55 give 15.
        return value - thumb.getValue();
    }

    public static int sum(int... values) {
        // An empty argument list sums to 0, and the total wraps on int overflow.
        int total = 0;
        for (int value : values) {
            total += value;
        }
        return total;
    }

    public static StringBuilder startMessage(String text) {
        return new StringBuilder(text);
    }
}
