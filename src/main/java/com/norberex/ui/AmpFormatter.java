package com.norberex.ui;

import com.norberex.serf.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Formats current values given in nanoamps as amps.
 */
public class AmpFormatter implements ValueFormatter {
    private final String unit;
    private final NumberFormat format;
    private static final NumberFormat integerFormat = new DecimalFormat("0");
    private static final NumberFormat oneDecimalFormat = new DecimalFormat("0.0");
    private static final NumberFormat twoDecimalFormat = new DecimalFormat("0.00");
    private static final NumberFormat threeDecimalFormat = new DecimalFormat("0.000");

    /**
     * Constructor for AmpFormatter. Allows for configurable decimal precision.
     * @param decimals Number of digits to show after decimal point. Permitted values are 0, 1, 2 or
     *               3.
     */
    public AmpFormatter(int decimals) {
        // Only 0 to 3 decimals are supported and anything else throws. Instances with the same
        // precision share one static format object.
        switch (decimals) {
            case 0: format = integerFormat; break;
            case 1: format = oneDecimalFormat; break;
            case 2: format = twoDecimalFormat; break;
            case 3: format = threeDecimalFormat; break;
            default: throw new IllegalArgumentException();
        }
        unit = Strings.getString(R.string.unit_amp);
    }

    @Override
    public String formatWithUnit(Number value) {
        // The unit is appended with no space, unlike the other formatters.
        return formatValue(value) + unit;
    }

    @Override
    // The raw input is in nA. Therefore divide by 1 billion to get Amps.
    public String formatValue(Number value) {
        // With two decimals, 1,234,000,000 nA is 1.234 A and prints as "1.23".
        return format.format((float) (value.floatValue() / 1_000_000_000d));
    }
}
