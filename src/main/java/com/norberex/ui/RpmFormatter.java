/*
 * Formats a speed exactly as its toString gives it, optionally followed by a space and the rpm
 * label.
 */
package com.norberex.ui;

import com.norberex.serf.R;

public class RpmFormatter implements ValueFormatter {
    private final String unit;

    public RpmFormatter() { unit = Strings.getString(R.string.unit_rpm); }

    @Override
    public String formatWithUnit(Number value) {
        // For example, Integer 1500 gives "1500" followed by a space and the label.
        return String.format("%s %s", value.toString(), unit);
    }

    @Override
    public String formatValue(Number value) {
        return value.toString();
    }
}
