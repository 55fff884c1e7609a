package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetpointsFragmentTest {

    @Test
    public void raisesTheHeatingSetpoint() {
        SetupFragment setup = SetupFlow.open("roSetpointSh1", 150, "roSetpointShMin", 90, "roSetpointShMax", 180,
                "roSetpointSh1Offset", 0, "roSetpointSh1Diff", 10);
        SetpointsFragment page = SetupFlow.page(setup, SetpointsFragment.class);
        SetpointsLayout heating = SetupFlow.find(page.getView(), SetpointsLayout.class);
        assertEquals(150, heating.getSetpoint().intValue());
        heating.getSetpointThumb().setValueAndNotify(160, true);
        SetupFlow.send(setup);
        assertEquals(160, SetupFlow.pushed().get(38).intValue());
    }
}
