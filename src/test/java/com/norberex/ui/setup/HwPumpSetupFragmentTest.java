/*
 * Checks that the hot-water system pump spinner maps its shown choice to a different pushed code.
 * A seeded 0 shows as "Force on", and the choice at position 1 goes out as 2.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.norberex.serf.AppFlow;
import com.norberex.serf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HwPumpSetupFragmentTest {

    @Test
    public void forcesTheHotWaterPumpOff() {
        SetupFragment setup = SetupFlow.open("roPumpModeDhwSystem", 0);
        HwPumpSetupFragment page = SetupFlow.page(setup, HwPumpSetupFragment.class);
        Spinner mode = page.getView().findViewById(R.id.systemPumpMode);
        assertEquals("Force on", mode.getSelectedItem());
        mode.setSelection(1);
        // Spinner selection callbacks are posted rather than run at once, so the idle has to come
        // before the send or the choice may not yet be recorded.
        AppFlow.idle();
        SetupFlow.send(setup);
        assertEquals(2, SetupFlow.pushed().get(139).intValue());
    }
}
