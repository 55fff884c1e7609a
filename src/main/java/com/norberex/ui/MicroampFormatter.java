/*
 * Formats a raw reading as one thousandth of its value to one decimal place, with the microamp
 * label after a space.
 */
package com.norberex.ui;

import com.norberex.serf.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MicroampFormatter implements ValueFormatter {
    private final String unit;
    private static final NumberFormat format = new DecimalFormat("0.0");

    public MicroampFormatter() { unit = Strings.getString(R.string.unit_microamps); }

    @Override
    public String formatWithUnit(Number value) {
        return String.format("%s %s", formatValue(value), unit);
    }

    @Override
    public String formatValue(Number value) {
        // For example, 12345 is divided to 12.345 and formatted as "12.3".
        return format.format(value.floatValue() / 1000f);
    }
}
