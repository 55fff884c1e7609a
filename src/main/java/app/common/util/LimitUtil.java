/*
 * Converts temperatures between the device's Fahrenheit and the display unit, for both absolute
 * values and differences, and gives the label of that unit. Each method checks the unit setting
 * again through isCelsius, so a change of unit applies from the next call on.
 */
package app.common.util;

import com.norberex.serf.R;
import com.norberex.ui.Strings;

import shared.base.app.TemperatureUnit;
import shared.lib.util.device.Analytics;

/**
 * Converts device temperatures, which are always Fahrenheit, to and from the display unit chosen
 * in the app. Results are rounded to whole degrees. Without an application (layout preview) the
 * display unit is Fahrenheit, so values pass unchanged.
 */
public class LimitUtil {

    private static boolean isCelsius() {
        Analytics app = Analytics.getInstance();
        return app != null && app.getUnit() == TemperatureUnit.Celsius;
    }

    /**
     * Device Fahrenheit to the display unit.
     */
    public static Integer toDisplay(Number fahrenheit) {
        if (isCelsius()) {
            // For example, 212 F gives (212 - 32) * 5 / 9 = 100, and 70 F gives 21.1, which rounds
            // to 21.
            return (int) Math.round((fahrenheit.doubleValue() - 32) * 5 / 9);
        }
        return (int) Math.round(fahrenheit.doubleValue());
    }

    /**
     * Display unit to device Fahrenheit.
     */
    public static Integer fromDisplay(Number value) {
        if (isCelsius()) {
            // Rounding happens before 32 is added, so 21 C gives round(37.8) + 32 = 70. Not every
            // value survives a round trip: 71 F displays as 22, and 22 converts back to 72.
            return (int) Math.round(value.doubleValue() * 9 / 5) + 32;
        }
        return (int) Math.round(value.doubleValue());
    }

    /**
     * A Fahrenheit temperature difference to the display unit: only the 5/9 scale, no 32 offset.
     */
    public static Integer deltaToDisplay(Number delta) {
        if (isCelsius()) {
            // A difference of 10 F shows as round(5.56) = 6 in Celsius, with no offset.
            return (int) Math.round(delta.doubleValue() * 5 / 9);
        }
        return (int) Math.round(delta.doubleValue());
    }

    /**
     * A temperature difference in the display unit to Fahrenheit: only the 9/5 scale.
     */
    public static Integer deltaFromDisplay(Number delta) {
        if (isCelsius()) {
            return (int) Math.round(delta.doubleValue() * 9 / 5);
        }
        return (int) Math.round(delta.doubleValue());
    }

    /**
     * The label of the display unit, the same labels TemperatureFormatter uses.
     */
    public static String getTemperatureUnit() {
        return Strings.getString(isCelsius() ? R.string.unit_celsius : R.string.unit_fahrenheit);
    }

    public static int celsiusToFahrenheit(int celsius) {
        // celsius * 9 is integer arithmetic and the division is in float. For example, 21 gives
        // round(37.8) + 32 = 70.
        return Math.round(celsius * 9 / 5.0f) + 32;
    }

    public static int fahrenheitToCelsius(int fahrenheit) {
        // Unlike toDisplay, these two ignore the display setting and always convert. For example,
        // 70 gives round(38 * 5 / 9.0) = round(21.1) = 21.
        return Math.round((fahrenheit - 32) * 5 / 9.0f);
    }
}
