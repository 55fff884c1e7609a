/*
 * Exercises the Ayla-backed boiler controller against StandInCloud: loading properties into the
 * view and the registry, polling for changes, writing settings, setting the time zone, and reading
 * schedule windows from the roNumericalProperties blob. Tests change cloud values with
 * StandInCloud.setValue, then call AppFlow.refresh, which advances the poll and idles, before
 * checking the view. Result captures whichever success or failure callback the controller calls,
 * and numerical builds the byte blob for the schedule test.
 */
package com.norberex.ayla.boiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.ayla.AylaFixture;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.device.BoilerController;
import com.norberex.serf.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AylaDevice2Test {

    @Test
    public void loadsTheDevicePropertiesIntoAylaBoilerProperties() {
        AylaFixture c = AylaFixture.connect("roSetpointSh1", 180, "roCountPowered", 4380,
                "roCountTotalIgnSuc", 15420);
        assertEquals(Integer.valueOf(180), c.view().getSetpointSh1());
        // roCountPowered and roCountTotalIgnSuc land in the ignition status as power hours and
        // total successful ignitions.
        assertEquals(4380, c.view().getIgnitionStatus().getPowerHours());
        assertEquals(15420, c.view().getIgnitionStatus().getTotalIgnitionSuccess());
        assertEquals(Integer.valueOf(180), c.registry.getSetpointSh1());
    }

    @Test
    public void pollsTheBoilerAndReportsChangedCodes() {
        AylaFixture c = AylaFixture.connect("roSetpointSh1", 180);
        final List<Integer> changed = new ArrayList<>();
        c.controller.addListener(new BoilerController.StateListener() {
            public void onEvents(int[] states) {
                for (int code : states) {
                    changed.add(code);
                }
            }
            public void onConnected() { }
            public void onDisconnected() { }
            public void onError(ErrorCode error) { }
        });
        // The listener is attached and the controller reset before the cloud value changes, so the
        // only report expected is for the change to 185.
        c.controller.reset();
        StandInCloud.setValue(AppFlow.DSN, "roSetpointSh1", 185);
        AppFlow.refresh();
        assertEquals(Integer.valueOf(185), c.view().getSetpointSh1());
        // roSetpointSh1 is reported as code 38, exactly once, after a single poll.
        assertEquals(Collections.singletonList(38), changed);
    }

    @Test
    public void writesSettingsAsDatapoints() {
        // a batched setting goes into rwPropertyPush, a named one is its own property's datapoint
        AylaFixture c = AylaFixture.connect("roSetpointSh1", 180, "rwPropertyPush", "", "rwVacationMode", false);
        Result result = new Result();
        c.registry.setSetpointSh1(185);
        // Code 38 goes into the batched rwPropertyPush write with its new value of 185.
        c.registry.activate(38);
        c.registry.setVacationMode(true);
        // Code 102 is the vacation mode, which is written as its own rwVacationMode datapoint
        // rather than into the batch.
        c.registry.activate(102);
        c.controller.createTask(result, c.registry);
        AppFlow.idle();
        assertEquals(ErrorCode.SUCCESS, result.error);
        // Only code 38 appears in the pushed map, which shows the vacation setting stayed out of
        // the batch.
        assertEquals(Collections.singletonMap(38, 185), AylaFixture.pushed());
        // The boolean true set on the registry is stored as 1 in the device property.
        assertEquals(1, AylaFixture.device().getProperty("rwVacationMode").getValue());
    }

    @Test
    public void setsTheTimeZone() {
        AylaFixture c = AylaFixture.connect();
        Result result = new Result();
        // The zone must reach both the view's calendar and the cloud device; the device side is
        // checked by fetching the zone back.
        c.controller.createScheduler(TimeZone.getTimeZone("Europe/Berlin"), result);
        AppFlow.idle();
        assertEquals(ErrorCode.SUCCESS, result.error);
        assertEquals("Europe/Berlin", c.view().getCalendar().getTimeZone().getID());
        final String[] cloud = new String[1];
        AylaFixture.device().fetchTimeZone(zone -> cloud[0] = zone.tzId, null);
        AppFlow.idle();
        assertEquals("Europe/Berlin", cloud[0]);
    }

    @Test
    public void aSetbackWindowThatGoesMissingComesBackWithItsValue() {
        // Id 166 holds 1320 and id 167 holds 1800, in a blob sized for ids up to 167; 1320 comes
        // back as schedule 0's start.
        String window = numerical(167, 166, 1320, 167, 1800);
        AylaFixture c = AylaFixture.connect("roNumericalProperties", window);
        c.controller.reset();
        assertEquals(1320, c.view().getShSetpointSchedule(0).getStart());
        // A blob that ends at id 165 leaves out ids 166 and 167, so schedule 0 disappears.
        StandInCloud.setValue(AppFlow.DSN, "roNumericalProperties", numerical(165));
        AppFlow.refresh();
        assertNull(c.view().getShSetpointSchedule(0));
        // Writing the first blob again must bring the window back with its start value, not leave
        // it cleared.
        StandInCloud.setValue(AppFlow.DSN, "roNumericalProperties", window);
        AppFlow.refresh();
        assertEquals(1320, c.view().getShSetpointSchedule(0).getStart());
    }

    /** The roNumericalProperties blob: 8 header bytes, then a little-endian short per id 1..lastId. */
    private static String numerical(int lastId, int... idValues) {
        // For a lastId of 167 this allocates 8 + 334 = 342 bytes, all zero until filled.
        ByteBuffer blob = ByteBuffer.allocate(8 + 2 * lastId).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < idValues.length; i += 2) {
            // Absolute put: id n sits at byte 8 + 2 × (n − 1), so id 166 lands at byte 338 and id
            // 167 at byte 340, and any id not named stays zero.
            blob.putShort(8 + 2 * (idValues[i] - 1), (short) idValues[i + 1]);
        }
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inserted.
        return Base64.encodeToString(blob.array(), Base64.NO_WRAP);
    }

    /**
     * One object serves as both ErrorListener2 and ControllerCallback, so the same assert works
     * after createTask and after createScheduler; error stays null if no callback ran.
     */
    static class Result implements BoilerController.ErrorListener2, BoilerController.ControllerCallback {
        ErrorCode error;

        public void onSuccess(String s) {
            error = ErrorCode.SUCCESS;
        }

        public void onSuccess() {
            error = ErrorCode.SUCCESS;
        }

        public void onError(ErrorCode errorCode) {
            error = errorCode;
        }

        public void onFailure(ErrorCode errorCode) {
            error = errorCode;
        }
    }
}
