/*
 * Checks the Herald converter's time scaling in both directions, its pass-through of hours, its
 * null handling, and that only Page enables the cascade setpoint.
 */
package app.limits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.limits.source.Source;

public class SettingConverterTest {

    @Test
    public void heraldTimesCountTenthsOfASecondAndHoursPassUnchanged() {
        SettingConverter herald = Source.Herald.getProvider();
        // device -> app (down to ms) and app -> device (up to tenths of a second, truncating)
        assertEquals(3276000, (int) herald.scaleDownWide(32760));
        assertEquals(5, (int) herald.scaleUp(599));
        assertEquals(1500, (int) herald.identityHigh(1500));
        assertEquals(1500, (int) herald.identityLow(1500));
        // A null value stays null instead of throwing.
        assertNull(herald.scaleDown(null));
        // only Page boilers have the cascade setpoint
        assertFalse(herald.isEnabled());
        assertTrue(Source.Page.getProvider().isEnabled());
    }
}
