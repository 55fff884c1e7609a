/*
 * Formats a temperature as given, with no conversion, optionally labelled Celsius or Fahrenheit
 * according to a changeable unit that starts as Fahrenheit.
 */
package com.norberex.ui;

import com.norberex.serf.R;

import shared.base.app.TemperatureUnit;

public class TemperatureFormatter implements ValueFormatter {
    private TemperatureUnit unit = TemperatureUnit.Fahrenheit;
    /**
     * Both labels are read once, when the object is built, so Strings.init must run first or the
     * labels will be the placeholder text.
     */
    private final String celsiusLabel = Strings.getString(R.string.unit_celsius);
    private final String fahrenheitLabel = Strings.getString(R.string.unit_fahrenheit);

    public TemperatureUnit getUnit() {
        return unit;
    }

    public void setUnit(TemperatureUnit mode) {
        unit = mode;
    }

    @Override
    public String formatWithUnit(Number temp) {
        if (temp == null) {
            throw new IllegalArgumentException("temp cannot be null");
        }
        // unit must not be null here, because a switch on a null enum throws NullPointerException.
        // SerfApplication.setUnit rejects null before calling setUnit.
        switch (unit) {
            // For example, Integer 21 in Celsius gives "21" followed by a space and the Celsius
            // label.
            case Celsius: return String.format("%s %s", temp, celsiusLabel);
            case Fahrenheit: return String.format("%s %s", temp, fahrenheitLabel);
        }
        // Reached only for a TemperatureUnit constant that has no case above.
        throw new IllegalStateException("mode is not valid");
    }

    @Override
    public String formatValue(Number temp) {
        if (temp == null) {
            throw new IllegalArgumentException("temp cannot be null");
        }
        // The number is printed as given, so Double 21.5 gives "21.5" in either unit.
        return temp.toString();
    }
}
