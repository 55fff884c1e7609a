/*
 * Formats a millivolt reading as volts with a fixed number of decimals chosen at construction, and
 * appends the volt unit with no space in between.
 */
package com.norberex.ui;

import com.norberex.serf.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class VoltageFormatter implements ValueFormatter {

    /**
     * The four patterns are shared by every instance and picked by precision. DecimalFormat rounds
     * half-even, so 1500 mV at precision 0 shows as 2.
     */
    private static final NumberFormat wholeFormat = new DecimalFormat("0");
    private static final NumberFormat oneDecimalFormat = new DecimalFormat("0.0");
    private static final NumberFormat twoDecimalFormat = new DecimalFormat("0.00");
    private static final NumberFormat threeDecimalFormat = new DecimalFormat("0.000");

    private final NumberFormat format;
    private final String unit;

    /**
     * Only precisions 0 to 3 are accepted; any other value throws IllegalArgumentException before
     * the unit string is fetched.
     */
    public VoltageFormatter(final int precision) {
        switch (precision) {
            case 0:
                format = wholeFormat;
                break;
            case 1:
                format = oneDecimalFormat;
                break;
            case 2:
                format = twoDecimalFormat;
                break;

            case 3:
                format = threeDecimalFormat;
                break;

            default:
                throw new IllegalArgumentException();
        }
        unit = Strings.getString(R.string.unit_volt);
    }

    @Override
    public String formatWithUnit(final Number value) {
        return formatValue(value) + unit;
    }

    @Override
    public String formatValue(final Number value) {
        // value is in millivolts
        final float voltage = value.floatValue() / 1000f;
        // Example: 1500 at precision 1 becomes 1.5 volts, shown as 1.5.
        return format.format(voltage);
    }
}
