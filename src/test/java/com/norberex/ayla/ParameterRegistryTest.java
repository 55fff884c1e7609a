/*
 * Checks that ParameterRegistry writes settings back in the same form it decoded them from device
 * properties. push activates the given codes, runs a controller task with no callback, idles, and
 * returns what AylaFixture recorded as pushed, keyed by code. Each test connects with named
 * properties, reads them through the view and the registry, and compares what gets pushed.
 */
package com.norberex.ayla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norberex.boiler.Measurement;
import com.norberex.boiler.SensorLocation;
import com.norberex.serf.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Rules of the settings write: what the registry reads from the device is what it pushes back. */
@RunWith(RobolectricTestRunner.class)
public class ParameterRegistryTest {

    /**
     * Codes must be activated before createTask; the tests expect only activated codes to show up
     * in the pushed map.
     */
    private static Map<Integer, Integer> push(AylaFixture c, int... codes) {
        for (int code : codes) {
            c.registry.activate(code);
        }
        c.controller.createTask(null, c.registry);
        AppFlow.idle();
        return AylaFixture.pushed();
    }

    @Test
    public void code141IsTheRecirculationPumpOffset() {
        AylaFixture c = AylaFixture.connect("roPumpDiffDhwRecirc", 20, "roPumpOffsetDhwRecirc", 10);
        assertEquals(Integer.valueOf(20), c.view().getPumpDiffDhwRecirc());
        assertEquals(Integer.valueOf(10), c.view().getPumpDiffDhwRecircB());
        // roPumpOffsetDhwRecirc feeds both the view's B value and the registry's offset, while the
        // view's plain value comes from roPumpDiffDhwRecirc.
        assertEquals(Integer.valueOf(10), c.registry.getPumpOffsetDhwRecirc());
    }

    @Test
    public void controlSensorIsZeroForInletAndOneForOutlet() {
        AylaFixture c = AylaFixture.connect("roControlSensor", 1, "rwPropertyPush", "");
        assertEquals(SensorLocation.OutletSensor, c.view().getControlSensor());
        assertEquals(SensorLocation.OutletSensor, c.registry.getControlSensor());
        // Code 126 pushes the control sensor as it was read: outlet came in as 1 and goes back as
        // 1, and after inlet is chosen it goes back as 0.
        assertEquals(Integer.valueOf(1), push(c, 126).get(126));
        c.registry.setControlSensor(SensorLocation.InletSensor);
        assertEquals(Integer.valueOf(0), push(c, 126).get(126));
    }

    @Test
    public void cascadeSizesAreWrittenAsTheyAreDecoded() {
        // self: condensing 399; slave 1 present, non-condensing 150; slave 2 absent (bit 1 clear)
        AylaFixture c = AylaFixture.connect("roCascadeSizeSelf", 0x8000 | 399, "roCascadeSizeSlv1", 150,
                "roCascadeSizeSlv2", 0x8000 | 200, "roCascadeSlavePresent", 1, "rwPropertyPush", "");
        // Index 0 here is slave 1, whose raw value of 150 does not have the 0x8000 bit set.
        Measurement slave1 = c.registry.getBoilerPump(0);
        assertTrue(slave1.isFlagged());
        assertFalse(slave1.isValid());
        Map<Integer, Integer> pushed = push(c, 117, 118, 119);
        // 0x8000 | 399 is 33167, so the raw value goes back with its top bit intact, not just as
        // the size 399.
        assertEquals(Integer.valueOf(0x8000 | 399), pushed.get(117));
        assertEquals(Integer.valueOf(150), pushed.get(118));
        // roCascadeSlavePresent is 1, which leaves bit 1 clear, so slave 2's code 119 is left out
        // of the push even though its size property holds a value.
        assertFalse(pushed.containsKey(119));
    }
}
