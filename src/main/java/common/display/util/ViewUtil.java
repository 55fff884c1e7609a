/*
 * Reads a fan's running speed from the controller's property view and turns readings outside the
 * display's limit for that fan into zero, and separately checks text for non-blank content.
 */
package common.display.util;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.device.BoilerController;

import app.limits.RangeProvider;

/**
 * Helpers for the view pages.
 */
public class ViewUtil {

    /**
     * The actual speed of fan 1 or 2. A reading outside the fan's range (codes 293 and 294, below
     * the lowest running speed) shows as 0, the fan being stopped. Null when nothing is known.
     */
    public static Integer getFanSpeedActual(int fan, BoilerController controller) {
        if (controller == null || !(controller.getView() instanceof AylaBoilerProperties)) {
            return null;
        }
        AylaBoilerProperties props = (AylaBoilerProperties) controller.getView();
        // Any fan number other than 1 reads the second fan.
        Integer speed = fan == 1 ? props.getFanSpeed() : props.getFanSpeed2();
        if (speed == null) {
            return null;
        }
        RangeProvider display = controller.getDisplay();
        // Fan 1 maps to limit code 293 and fan 2 to 294. With no display or no range for the code,
        // the reading passes unchanged. With a range starting at 300, as Page's fan range does in
        // RangeTest, a reading of 250 returns 0.
        RangeProvider.Range range = display == null ? null : display.getRangeForCode(292 + fan);
        if (range != null && !range.contains(speed)) {
            return 0;
        }
        return speed;
    }

    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }
}
