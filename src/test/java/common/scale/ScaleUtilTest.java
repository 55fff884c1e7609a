package common.scale;

import static org.junit.Assert.assertEquals;

import com.norberex.ayla.AylaFixture;
import com.norberex.serf.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScaleUtilTest {

    @Test
    public void boilerValuesAreShownInAppUnitsAndWrittenBackRaw() {
        // the stand-in Crest (Page family) keeps minutes, tenths of a second, centivolts and
        // tens of hours; the setup pages work in ms, mV and hours
        AylaFixture c = AylaFixture.connect("roHwgHwSwitchTime", 5, "roHwgAntiCycleTime", 600,
                "roBmsHighVoltage", 1000, "roServiceNotificationHours", 250, "rwPropertyPush", "");
        // 5 minutes × 60000 = 300000 ms.
        assertEquals(Integer.valueOf(300000), c.view().getHwgHwSwitchTime());
        // 600 tenths of a second = 60 s = 60000 ms.
        assertEquals(Integer.valueOf(60000), c.view().getHwgAntiCycleTime());
        // 1000 centivolts = 10 V = 10000 mV.
        assertEquals(Integer.valueOf(10000), c.registry.getBmsHighVoltage());
        // 250 tens of hours = 2500 hours.
        assertEquals(Integer.valueOf(2500), c.registry.getServiceNotificationHours());

        // 630000 ms is 10.5 minutes; the push below expects 10, so the half minute is dropped.
        c.registry.setHwgHwSwitchTime(630000);
        // 120000 ms = 120 s = 1200 tenths of a second.
        c.registry.setHwgAntiCycleTime(120000);
        c.registry.setServiceNotificationHours(3000);
        // The pushed map is keyed by these codes. Per the asserts, 5 carries the switch time, 1
        // the anti-cycle time and 147 the service hours.
        for (int code : new int[] { 5, 1, 147 }) {
            c.registry.activate(code);
        }
        c.controller.createTask(null, c.registry);
        AppFlow.idle();
        Map<Integer, Integer> pushed = AylaFixture.pushed();
        assertEquals(Integer.valueOf(10), pushed.get(5));
        assertEquals(Integer.valueOf(1200), pushed.get(1));
        assertEquals(Integer.valueOf(300), pushed.get(147));
    }
}
