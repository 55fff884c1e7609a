/*
 * Seeds the hot-water pump mode as false, picks the zone radio and sends. The boolean property
 * must go out as the integer 1 under key 7.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;

import com.norberex.serf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HwSetupFragmentTest {

    @Test
    public void switchesHotWaterToAZone() {
        SetupFragment setup = SetupFlow.open("roPumpModeDhw", false);
        HwSetupFragment page = SetupFlow.page(setup, HwSetupFragment.class);
        page.getView().findViewById(R.id.typeZoneRadio).performClick();
        SetupFlow.send(setup);
        assertEquals(1, SetupFlow.pushed().get(7).intValue());
    }
}
