/*
 * Checks the setup tab's send and revert paths on the pump page. It covers which changed values
 * reach rwPropertyPush after the user unticks one in the update dialog, and how the app reacts
 * when the roAppliedProperties echo reports a different value or never arrives. It also checks
 * that revert restores the loaded value and disables Send.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.norberex.serf.AppFlow;
import com.norberex.serf.R;
import com.norberex.ui.views.RangedSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SetupFragmentTest {

    /**
     * Reads a seekbar from whichever page the drawer last opened.
     */
    private static RangedSeekbar seekbar(SetupFragment setup, int id) {
        return setup.getCurrentPage().getView().findViewById(id);
    }

    @Test
    public void sendsTheTickedChangesAndOffersToResendWhatTheBoilerDidNotTake() {
        SetupFragment setup = SetupFlow.open("roPumpDelayBoiler", 300, "roPumpDelaySystem", 300);
        SetupFlow.page(setup, SetupPumpFragment.class);
        // Each seekbar shows 100 times its property, so 300 loaded shows as 30000, and 60000 is
        // pushed as 600.
        seekbar(setup, R.id.boilerPumpDelay).setValue(60000);
        seekbar(setup, R.id.systemPumpDelay).setValue(60000);

        SendUpdateDialog dialog = SetupFlow.sendDialog(setup);
        ListView rows = dialog.findViewById(R.id.setup_send_updates_list_view);
        assertEquals(2, rows.getAdapter().getCount());
        // Row order isn't fixed, so the row holding code 137 is found by its item and clicked to
        // untick it, leaving only 134 to send.
        int system = rows.getAdapter().getItem(0).equals(137) ? 0 : 1;
        rows.performItemClick(rows.getAdapter().getView(system, null, rows), system, system);
        dialog.findViewById(R.id.saveButton).performClick();
        AppFlow.idle();
        assertEquals(Collections.singletonMap(134, 600), SetupFlow.pushed());

        // The boiler reports it took 500 instead: the dialog comes back to send 134 again.
        ByteBuffer took = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).put((byte) 134)
                .putShort((short) 500);
        // Four bytes: count 1, code 134, then 500 as a little-endian short. Because 500 differs
        // from the 600 pushed, the app reopens the update dialog with the retry title.
        SetupFlow.echo(Base64.encodeToString(took.array(), Base64.DEFAULT));
        SendUpdateDialog retry = (SendUpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("These changes were not accepted. Send them again?",
                ((TextView) retry.findViewById(R.id.update_dialog_title)).getText().toString());
        retry.findViewById(R.id.saveButton).performClick();
        AppFlow.idle();

        // No answer at all: after the wait the user is asked to send again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // After 120 s with no echo, the timeout alert is the latest one, and its positive button
        // reopens the update dialog.
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The boiler did not confirm the update in time. Send it again?", SetupFlow.message(timeout));
        timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertEquals(SendUpdateDialog.class, ShadowDialog.getLatestDialog().getClass());
    }

    @Test
    public void revertsTheChangesNotSent() {
        SetupFragment setup = SetupFlow.open("roPumpDelayBoiler", 300);
        SetupFlow.page(setup, SetupPumpFragment.class);
        seekbar(setup, R.id.boilerPumpDelay).setValue(60000);
        AppFlow.idle();
        // Revert asks for confirmation; the positive button brings back 30000 from the loaded 300.
        setup.getView().findViewById(R.id.revert).performClick();
        AppFlow.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertFalse(setup.getView().findViewById(R.id.sendUpdate).isEnabled());
        assertEquals(30000, seekbar(setup, R.id.boilerPumpDelay).getValue().intValue());
    }
}
