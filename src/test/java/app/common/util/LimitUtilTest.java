/*
 * Checks LimitUtil's conversion between device Fahrenheit values and the display unit, including
 * temperature differences, and that switching to Celsius through the application is saved to
 * Cloud.
 */
package app.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shared.base.app.TemperatureUnit;
import shared.base.config.prefs.Cloud;
import shared.lib.util.device.Analytics;

@RunWith(RobolectricTestRunner.class)
public class LimitUtilTest {

    @Test
    public void fahrenheitDisplayShowsDeviceValuesAsTheyAre() {
        // With no unit chosen the display is Fahrenheit, so values and deltas pass through
        // unchanged.
        assertEquals(212, (int) LimitUtil.toDisplay(212));
        assertEquals(-15, (int) LimitUtil.fromDisplay(-15));
        assertEquals(18, (int) LimitUtil.deltaToDisplay(18));
        assertEquals(18, (int) LimitUtil.deltaFromDisplay(18));
        assertEquals("°F", LimitUtil.getTemperatureUnit());
    }

    @Test
    public void celsiusDisplayConvertsBothWaysAndIsKeptForTheNextStart() {
        Analytics app = Analytics.getInstance();
        app.setUnit(TemperatureUnit.Celsius);

        assertEquals(100, (int) LimitUtil.toDisplay(212));
        assertEquals(212, (int) LimitUtil.fromDisplay(100));
        // (-15 - 32) × 5/9 is -26.1, shown as -26; converting back, -26 × 9/5 + 32 is -14.8, which
        // returns -15 only if the result is rounded rather than truncated.
        assertEquals(-26, (int) LimitUtil.toDisplay(-15));
        assertEquals(-15, (int) LimitUtil.fromDisplay(-26));
        // differences scale without the 32 offset
        assertEquals(10, (int) LimitUtil.deltaToDisplay(18));
        assertEquals(18, (int) LimitUtil.deltaFromDisplay(10));
        assertEquals("°C", LimitUtil.getTemperatureUnit());

        // A new Cloud reads the same preferences file, so the unit set through the application
        // outlives that call.
        assertEquals(TemperatureUnit.Celsius,
                new Cloud(RuntimeEnvironment.getApplication(), app).getTemperatureUnit());
    }
}
