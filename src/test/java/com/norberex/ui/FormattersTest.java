/*
 * Checks the formatters' text output. Temperatures follow the unit set on the Analytics instance,
 * and the sensor formatters scale raw readings and add their unit.
 */
package com.norberex.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.util.LimitUtil;
import shared.base.app.TemperatureUnit;
import shared.lib.util.device.Analytics;

@RunWith(RobolectricTestRunner.class)
public class FormattersTest {

    @Test
    public void temperaturesShowInTheChosenUnit() {
        Analytics app = Analytics.getInstance();
        TemperatureFormatter formatter = app.getTemperatureFormatter();
        // device values are Fahrenheit; the home views convert with LimitUtil, then label
        assertEquals("180 °F", formatter.formatWithUnit(LimitUtil.toDisplay(180)));
        app.setUnit(TemperatureUnit.Celsius);
        // In Celsius, 180 °F is (180 - 32) × 5 / 9 = 82.2, shown as 82.
        assertEquals("82 °C", formatter.formatWithUnit(LimitUtil.toDisplay(180)));
        assertEquals("82", formatter.formatValue(LimitUtil.toDisplay(180)));
    }

    @Test
    public void sensorValuesAreScaledAndCarryTheirUnit() {
        assertEquals("4.5 %", new PercentFormatter().formatWithUnit(0.045f));
        assertEquals("21.0 %", new PercentFormatter().formatWithUnit(0.5f)); // capped at air's O2
        // 2540 shows as 2.5, 1_234_000_000 as 1.23 with two decimals, 6500 as 6.5 with one, and
        // 3725 seconds as 62 minutes and 5 seconds.
        assertEquals("2.5 µA", new MicroampFormatter().formatWithUnit(2540));
        assertEquals("1.23A", new AmpFormatter(2).formatWithUnit(1_234_000_000));
        assertEquals("6.5V", new VoltageFormatter(1).formatWithUnit(6500));
        assertEquals("3300 RPM", new RpmFormatter().formatWithUnit(3300));
        assertEquals("62:05", new DurationFormatter().formatWithUnit(3725));
    }
}
