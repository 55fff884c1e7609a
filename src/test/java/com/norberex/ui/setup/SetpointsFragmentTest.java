/*
 * Tests of the setpoints page. The heating tests find the SetpointsLayout, move its thumbs with
 * notification and compare the pushed map. The hot-water test leaves the page for the pump page
 * and comes back, checking that alert seekbars reload the boiler's seeded values instead of
 * keeping edits or defaults.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.norberex.serf.AppFlow;
import com.norberex.serf.R;
import com.norberex.ui.views.TemperatureSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SetpointsFragmentTest {

    @Test
    public void raisesTheHeatingSetpoint() {
        SetupFragment setup = SetupFlow.open("roSetpointSh1", 150, "roSetpointShMin", 90, "roSetpointShMax", 180,
                "roSetpointSh1Offset", 0, "roSetpointSh1Diff", 10);
        SetpointsFragment page = SetupFlow.page(setup, SetpointsFragment.class);
        // The heating controls are found by type rather than by id, so the first SetpointsLayout
        // in the page is the one the seeded heating values fill.
        SetpointsLayout heating = SetupFlow.find(page.getView(), SetpointsLayout.class);
        assertEquals(150, heating.getSetpoint().intValue());
        heating.getSetpointThumb().setValueAndNotify(160, true);
        SetupFlow.send(setup);
        assertEquals(160, SetupFlow.pushed().get(38).intValue());
    }

    @Test
    public void movingTheSetpointLeavesTheDifferential() {
        SetupFragment setup = SetupFlow.open("roSetpointSh1", 150, "roSetpointShMin", 70, "roSetpointShMax", 185,
                "roSetpointSh1Offset", 0, "roSetpointSh1Diff", 10);
        SetpointsFragment page = SetupFlow.page(setup, SetpointsFragment.class);
        SetpointsLayout heating = SetupFlow.find(page.getView(), SetpointsLayout.class);
        heating.getSetpointThumb().setValueAndNotify(170, true);
        // Raising the max from the seeded 185 to 180 stays above the new setpoint of 170 with room
        // for the differential of 10.
        heating.getMaxThumb().setValueAndNotify(180, true);

        SetupFlow.send(setup);
        Map<Integer, Integer> expected = new HashMap<>();
        expected.put(38, 170);
        expected.put(47, 180);
        // Comparing the whole map proves that only these two keys were sent. The differential
        // keeps its 10 and no other value is pushed as a side effect of moving the setpoint.
        assertEquals(expected, SetupFlow.pushed());
    }

    @Test
    public void hotWaterAlertsKeepTheBoilersValuesWhenThePageIsOpenedAgain() {
        SetupFragment setup = SetupFlow.open("roTriggerTemperatureAlerts", "", "roAlertTempSystemSupply", 60, "roAlertTempHwTank", 105,
                "roSetpointHwTankTemp", 140, "roSetpointHwTankDiff", 5);
        SetpointsFragment page = SetupFlow.page(setup, SetpointsFragment.class);
        page.getView().findViewById(R.id.hwgRadio).performClick();
        AppFlow.idle();
        // Opening the pump page and then the setpoints page again rebuilds the setpoints view, so
        // the radio is clicked a second time on the new view.
        SetupFlow.page(setup, SetupPumpFragment.class);
        View view = SetupFlow.page(setup, SetpointsFragment.class).getView();
        view.findViewById(R.id.hwgRadio).performClick();
        AppFlow.idle();
        assertEquals(60, ((TemperatureSeekbar) view.findViewById(R.id.system_supply_alert_temp)).getValue().intValue());
        assertEquals(105, ((TemperatureSeekbar) view.findViewById(R.id.hw_tank_alert_temp)).getValue().intValue());
        // Reopening the page must not count the reloaded alerts as edits, so nothing is waiting to
        // be sent and the button stays disabled.
        assertFalse(setup.getView().findViewById(R.id.sendUpdate).isEnabled());
    }
}
