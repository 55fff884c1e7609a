package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;

import com.norberex.serf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSetupFragmentTest {

    @Test
    public void controlsByTheInletSensor() {
        SetupFragment setup = SetupFlow.open("roControlSensor", 1);
        AdvancedSetupFragment page = SetupFlow.page(setup, AdvancedSetupFragment.class);
        page.getView().findViewById(R.id.inletRadio).performClick();
        SetupFlow.send(setup);
        assertEquals(0, SetupFlow.pushed().get(126).intValue());
    }
}
