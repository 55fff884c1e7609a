/*
 * Checks that choosing step 2 on the ramp delay page points the shared power seekbar at step 2's
 * value. A move of that seekbar is then sent back on the property's own scale.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;

import com.norberex.serf.R;
import com.norberex.ui.views.RangedSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RampDelaySetupFragmentTest {

    @Test
    public void raisesTheSecondStepsPower() {
        SetupFragment setup = SetupFlow.open("roRampDelayMode", 1, "roRampPower2", 500, "roRampTime2", 600);
        RampDelaySetupFragment page = SetupFlow.page(setup, RampDelaySetupFragment.class);
        page.getView().findViewById(R.id.radio_step2).performClick();
        RangedSeekbar power = page.getView().findViewById(R.id.delayLimit);
        // The seekbar shows a tenth of the property: the seeded 500 reads as 50, and the 60 set
        // below is sent as 600.
        assertEquals(50, power.getValue().intValue());
        power.setValue(60);
        SetupFlow.send(setup);
        assertEquals(600, SetupFlow.pushed().get(96).intValue());
    }
}
