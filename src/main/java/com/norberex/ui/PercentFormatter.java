/*
 * Formats a fraction as a percentage with one decimal in the default locale, after clamping it,
 * and appends the percent unit after a space.
 */
package com.norberex.ui;

import com.norberex.serf.R;

import java.util.Locale;

public class PercentFormatter implements ValueFormatter {

    private final String unit;

    public PercentFormatter() {
        unit = Strings.getString(R.string.unit_percent);
    }

    @Override
    public String formatWithUnit(final Number value) {
        return String.format(Locale.getDefault(), "%s %s", formatValue(value), unit);
    }

    @Override
    public String formatValue(final Number value) {
        float p = value.floatValue();

        // clamp the fraction to [0, 0.2095]
        if (p > 0.2095f) {
            p = 0.2095f;
        } else if (p < 0) {
            p = 0;
        }

        // Examples after the clamp: 0.1 gives 10.0 and -0.3 gives 0.0. NaN fails both tests and is
        // passed through unchanged.
        return String.format(Locale.getDefault(), "%.1f", p * 100);
    }
}
