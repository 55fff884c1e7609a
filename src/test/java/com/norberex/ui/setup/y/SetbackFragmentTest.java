/*
 * Checks the legacy heating setback page and the hot water setback page. It covers moving a
 * setback start through the time dialog, deleting a stored setback and changing the hot water
 * offset, each verified through the codes in the batch push.
 */
package com.norberex.ui.setup.y;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.norberex.serf.R;
import com.norberex.ui.setup.SetupFlow;
import com.norberex.ui.setup.SetupFragment;
import com.norberex.ui.views.TemperatureSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SetbackFragmentTest {

    /** Monday 22:00 to Tuesday 6:00, in minutes of the week, as the boiler packs it (end, start). */
    private static final int MONDAY_NIGHT = (1800 << 16) | 1320;

    @Test
    public void movesAHeatingSetbackStartWithTheTimeDialog() {
        // 1320 in the low half is 22 × 60 minutes, the start; 1800 in the high half is 30 × 60,
        // the end on the next day.
        SetupFragment setup = SetupFlow.open("roSetbackShTemp", 10, "roSetbackSh1", MONDAY_NIGHT);
        SetbackShLegacyFragment page = SetupFlow.page(setup, SetbackShLegacyFragment.class);
        page.getView().findViewById(R.id.start1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Position 0 is the start's day, Monday.
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.daySpinner)).getSelectedItemPosition());
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(21);
        // Only the hour changes, so the start becomes 21 × 60 = 1260 under 166, while the end
        // stays 1800 under 167.
        dialog.findViewById(R.id.okButton).performClick();
        SetupFlow.send(setup);
        Map<Integer, Integer> pushed = SetupFlow.pushed();
        assertEquals(1260, pushed.get(166).intValue());
        assertEquals(1800, pushed.get(167).intValue());
    }

    @Test
    public void deletesAStoredHeatingSetback() {
        SetupFragment setup = SetupFlow.open("roSetbackShTemp", 10, "roSetbackSh1", MONDAY_NIGHT);
        SetbackShLegacyFragment page = SetupFlow.page(setup, SetbackShLegacyFragment.class);
        // Deleting sends both halves as 0.
        page.getView().findViewById(R.id.delete1).performClick();
        SetupFlow.send(setup);
        Map<Integer, Integer> pushed = SetupFlow.pushed();
        assertEquals(0, pushed.get(166).intValue());
        assertEquals(0, pushed.get(167).intValue());
    }

    @Test
    public void changesTheHotWaterSetbackOffset() {
        SetupFragment setup = SetupFlow.open("roSetbackHwTemp", 10, "roSetbackHw1", MONDAY_NIGHT);
        DhwSetbackFragment page = SetupFlow.page(setup, DhwSetbackFragment.class);
        TemperatureSeekbar offset = page.getView().findViewById(R.id.offsetTemp);
        // The offset is pushed unscaled under code 50.
        offset.setValue(15);
        SetupFlow.send(setup);
        assertEquals(15, SetupFlow.pushed().get(50).intValue());
    }
}
