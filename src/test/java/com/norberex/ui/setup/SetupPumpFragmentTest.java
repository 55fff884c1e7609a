/*
 * Checks that the pump page shows roPumpDelayBoiler scaled by 100, and that lengthening it to
 * 60000 sends 600 under code 134 in the batch push.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;

import com.norberex.serf.R;
import com.norberex.ui.views.RangedSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupPumpFragmentTest {

    @Test
    public void lengthensTheBoilerPumpDelay() {
        SetupFragment setup = SetupFlow.open("roPumpDelayBoiler", 300);
        SetupPumpFragment page = SetupFlow.page(setup, SetupPumpFragment.class);
        RangedSeekbar delay = page.getView().findViewById(R.id.boilerPumpDelay);
        assertEquals(30000, delay.getValue().intValue());
        delay.setValue(60000);
        // send() also answers the echo and requires the success alert.
        SetupFlow.send(setup);
        assertEquals(600, SetupFlow.pushed().get(134).intValue());
    }
}
