/*
 * Seeds an inactive BMS, clicks the active radio and sends. The boolean choice must reach the
 * pushed map as the integer 1, not as true.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;

import com.norberex.serf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BmsSetupFragmentTest {

    @Test
    public void turnsTheBmsOn() {
        SetupFragment setup = SetupFlow.open("roBmsActive", false, "roBmsMode", 0);
        BmsSetupFragment page = SetupFlow.page(setup, BmsSetupFragment.class);
        page.getView().findViewById(R.id.activeRadio).performClick();
        SetupFlow.send(setup);
        assertEquals(1, SetupFlow.pushed().get(104).intValue());
    }
}
