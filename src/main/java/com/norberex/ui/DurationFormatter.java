/*
 * Formats a count of seconds as minutes, a colon and two-digit seconds, with no unit label in
 * either method.
 */
package com.norberex.ui;

import java.util.Locale;

public class DurationFormatter implements ValueFormatter {

    @Override
    public String formatWithUnit(Number value) {
        return formatValue(value);
    }

    @Override
    public String formatValue(Number value) {
        if (value == null) {
            throw new IllegalArgumentException("value cannot be null");
        }
        // Fractions are dropped by intValue. For example, 125.9 becomes 125, which gives 2 minutes
        // and 5 seconds, printed as "2:05".
        int minutes = value.intValue() / 60;
        int seconds = value.intValue() - (minutes * 60);
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
