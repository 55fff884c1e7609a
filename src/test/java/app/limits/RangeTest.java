/*
 * Checks RangeProvider.Range bounds and the per-family limits from the Herald and Page providers,
 * both for settings by number and for sensor codes, including how temperature codes follow the
 * display unit.
 */
package app.limits;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.limits.herald.HeraldRangeProvider;
import app.limits.page.PageRangeProvider;
import shared.base.app.TemperatureUnit;
import shared.lib.util.device.Analytics;

@RunWith(RobolectricTestRunner.class)
public class RangeTest {

    @Test
    public void containsBothEndsAndNothingOutside() {
        RangeProvider.Range range = new RangeProvider.Range(32, 199);
        assertTrue(range.contains(32));
        assertTrue(range.contains(199));
        assertFalse(range.contains(31));
        assertFalse(range.contains(200));
        // Both bounds are inclusive, and a null value lies outside any range.
        assertFalse(range.contains(null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesBoundsGivenHighFirst() {
        // Bounds must be given low first; reversed bounds throw instead of giving an empty range.
        new RangeProvider.Range(199, 32);
    }

    @Test
    public void eachFamilyHasItsOwnSettingLimitsAndNoneForUnlistedSettings() {
        RangeProvider herald = new HeraldRangeProvider();
        RangeProvider page = new PageRangeProvider();
        assertTrue(herald.getRangeForSetting(8).contains(-40));
        assertFalse(page.getRangeForSetting(8).contains(-40));
        assertTrue(page.getRangeForSetting(8).contains(120));
        assertFalse(herald.getRangeForSetting(8).contains(120));
        // A setting with no limits gives null rather than a range, so callers must check for null.
        assertNull(herald.getRangeForSetting(2));
        assertNull(page.getRangeForSetting(2));
        assertNull(page.getRangeForSetting(128));
        assertNull(herald.getRangeForSetting(186));
    }

    @Test
    public void sensorLimitsFollowTheDisplayUnit() {
        RangeProvider page = new PageRangeProvider();
        assertTrue(page.getRangeForCode(334).contains(260));
        assertFalse(page.getRangeForCode(334).contains(261));

        // The same code is asked for again after the unit switch and gives a different range, so
        // the provider works out the range on each call instead of keeping the Fahrenheit one.
        Analytics.getInstance().setUnit(TemperatureUnit.Celsius);
        RangeProvider.Range celsius = page.getRangeForCode(334);
        assertTrue(celsius.contains(-48) && celsius.contains(127));
        assertFalse(celsius.contains(-49) || celsius.contains(128));

        // fan speeds (293/294) are not temperatures; Herald boilers have no sensor limits
        assertTrue(page.getRangeForCode(293).contains(300));
        assertFalse(page.getRangeForCode(293).contains(299));
        assertNull(new HeraldRangeProvider().getRangeForCode(334));
    }
}
