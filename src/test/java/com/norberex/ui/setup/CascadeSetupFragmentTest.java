/*
 * Tests of the cascade page's dialogs. A button opens a dialog whose edit is saved back to the
 * setup. The change then shows in the send dialog's list of pending updates and in the values
 * pushed on send.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norberex.serf.R;
import com.norberex.ui.views.RangedSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CascadeSetupFragmentTest {

    @Test
    public void theLeaderDialogSetsThePumpsOn() {
        SetupFragment setup = SetupFlow.open("roCascadeAddress", 0, "roCascadeNumPumpsOn", 1);
        CascadeSetupFragment page = SetupFlow.page(setup, CascadeSetupFragment.class);
        page.getView().findViewById(R.id.leaderSetupButton).performClick();
        // The latest dialog is the one the leader button just opened, so its seekbar starts from
        // the seeded pump count of 1.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RangedSeekbar pumps = dialog.findViewById(R.id.boilerPumpOnCount);
        assertEquals(1, pumps.getValue().intValue());
        pumps.setValue(3);
        dialog.findViewById(R.id.saveButton).performClick();
        // The confirm dialog lists one row per pending update, and the adapter's items are the
        // property keys, so the row for key 112 has to be found by value.
        ListView rows = SetupFlow.sendDialog(setup).findViewById(R.id.setup_send_updates_list_view);
        int item = 0;
        // The scan has no bound, so if no row carries 112 it runs past the adapter's end and fails
        // with an exception rather than an assertion.
        while (!rows.getAdapter().getItem(item).equals(112)) {
            item++;
        }
        View row = rows.getAdapter().getView(item, null, rows);
        // Before anything is sent, the row must already show the current 1 beside the new 3.
        assertEquals("1", ((TextView) row.findViewById(R.id.update_list_item_current_value)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.update_list_item_new_value)).getText().toString());
        SetupFlow.send(setup);
        assertEquals(3, SetupFlow.pushed().get(112).intValue());
    }

    @Test
    public void theMemberSizeDialogSetsTheLeadersSize() {
        SetupFragment setup = SetupFlow.open("roBoilerId", "S1T 172A2938", "roCascadeAddress", 0,
                "roCascadeSizeSelf", 100);
        CascadeSetupFragment page = SetupFlow.page(setup, CascadeSetupFragment.class);
        page.getView().findViewById(R.id.memberSizeButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView size = dialog.findViewById(R.id.leaderSize);
        assertEquals("100", size.getText().toString());
        size.setText("150");
        ((CheckBox) dialog.findViewById(R.id.leaderCondensing)).setChecked(true);
        dialog.findViewById(R.id.saveButton).performClick();
        SetupFlow.send(setup);
        // Leader size and condensing share one value: 150 is 0x96, and the checked box adds bit
        // 0x8000, giving 0x8096, which is 32918. Masking with 0xffff compares only the low 16
        // bits, so a sign-extended 16-bit value still matches.
        assertEquals(150 | 0x8000, SetupFlow.pushed().get(117) & 0xffff);
    }
}
