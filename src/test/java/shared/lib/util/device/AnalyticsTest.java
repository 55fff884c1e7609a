/*
 * Checks the pixel size of dp and sp values at xhdpi, before and after the font scale changes.
 */
package shared.lib.util.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpFollowsDensityAndSpAlsoTheFontScale() {
        // xhdpi has a density of 2, so 10 dp gives 20 px; at font scale 1, sp equals dp.
        assertEquals(20f, Analytics.dpToPx(10), 0.01f);
        assertEquals(20f, Analytics.spToPx(10), 0.01f);
        RuntimeEnvironment.setFontScale(1.5f);
        assertEquals(20f, Analytics.dpToPx(10), 0.01f);
        // 10 sp × density 2 × font scale 1.5 = 30 px, while dp ignores the font scale.
        assertEquals(30f, Analytics.spToPx(10), 0.01f);
    }
}
