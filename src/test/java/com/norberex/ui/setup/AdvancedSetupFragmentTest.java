/*
 * Robolectric tests of the advanced setup page. Each one opens the setup with seeded boiler
 * properties and works a control on the page. It then checks either the value pushed on send or
 * the state of the send button.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norberex.serf.AppFlow;
import com.norberex.serf.R;
import com.norberex.serf.activities.MainActivity;
import com.norberex.ui.views.RangedSeekbar;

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
        // Picking the inlet radio must reach the pushed map as 0; the check reads the integer, not
        // a label.
        assertEquals(0, SetupFlow.pushed().get(126).intValue());
    }

    @Test
    public void anAntiCycleTimeChangeAfterTheConnectionDropsDoesNotCrash() {
        SetupFragment setup = SetupFlow.open("roHwgAntiCycleTime", 600);
        AdvancedSetupFragment page = SetupFlow.page(setup, AdvancedSetupFragment.class);
        ((MainActivity) setup.getActivity()).onDisconnected();
        // Running the queued work lets the disconnect finish before the seekbar moves, so the
        // change below lands on a page that has already lost its connection.
        AppFlow.idle();
        RangedSeekbar antiCycleTime = page.getView().findViewById(R.id.antiCycleTime);
        antiCycleTime.setValue(120000);
        // With no connection, the change must leave nothing to send, so the send button stays
        // disabled instead of offering an update.
        assertFalse(setup.getView().findViewById(R.id.sendUpdate).isEnabled());
    }
}
