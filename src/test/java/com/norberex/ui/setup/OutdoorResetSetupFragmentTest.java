/*
 * Tests of the outdoor reset page. Both tests move a control on the page and check the value sent
 * for it. The graph's X slider thumb carries the outdoor high end, and the boost time seekbar
 * works on a scale a hundred times the property's.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;

import com.norberex.serf.R;
import com.norberex.ui.views.RangedSeekbar;
import com.norberex.ui.views.Thumb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutdoorResetSetupFragmentTest {

    @Test
    public void raisesTheCurvesOutdoorHigh() {
        SetupFragment setup = SetupFlow.open("roOr1OutdoorLow", 0, "roOr1OutdoorHigh", 60,
                "roOr1SetpointLow", 100, "roOr1SetpointHigh", 170, "roOr1Shutdown", 70, "roOr1Diff", 10);
        OutdoorResetSetupFragment page = SetupFlow.page(setup, OutdoorResetSetupFragment.class);
        OutdoorResetGraph graph = page.getView().findViewById(R.id.graph);
        Thumb outdoorHigh = graph.getXSlider().getThumb(1);
        assertEquals(60, outdoorHigh.getValue().intValue());
        // The notifying setter fires the thumb's listeners, which is how the move reaches the
        // fragment as a pending change before the send.
        outdoorHigh.setValueAndNotify(65, true);
        SetupFlow.send(setup);
        assertEquals(65, SetupFlow.pushed().get(10).intValue());
    }

    @Test
    public void sendsTheBoostTimeChangedOnAModelWithoutTheMinuteBar() {
        // The boiler id chosen here is the model the test name describes, so the page's boost time
        // control has to work without the minute bar.
        SetupFragment setup = SetupFlow.open("roBoilerId", "SIT 286A2938FT", "roOrBoostTime", 900);
        OutdoorResetSetupFragment page = SetupFlow.page(setup, OutdoorResetSetupFragment.class);
        RangedSeekbar boostTime = page.getView().findViewById(R.id.boostTime);
        // The seekbar holds 100 times the property: the seeded 900 reads as 90000, and the 120000
        // set below goes back out as 1200.
        assertEquals(90000, boostTime.getValue().intValue());
        boostTime.setValue(120000);
        SetupFlow.send(setup);
        assertEquals(1200, SetupFlow.pushed().get(29).intValue());
    }
}
