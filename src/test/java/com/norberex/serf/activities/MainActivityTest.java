/*
 * Exercises MainActivity after AppFlow.start has connected it to a device. The tests cover the
 * back key, the options menu, and the handling of connection errors reported through onError.
 */
package com.norberex.serf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norberex.boiler.ErrorCode;
import com.norberex.serf.AppFlow;
import com.norberex.serf.R;
import com.norberex.serf.core.SerfApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void backReturnsThroughThePagesThenToTheDeviceList() {
        MainActivity main = AppFlow.start();
        AppFlow.showTab(main, 1);
        AppFlow.showTab(main, 2);

        // Back first steps the pager down one tab at a time, from 2 to 1 to 0; idle lets each page
        // change settle before the tab is read.
        main.onBackPressed();
        AppFlow.idle();
        assertEquals(1, AppFlow.shownTab(main));
        main.onBackPressed();
        AppFlow.idle();
        assertEquals(0, AppFlow.shownTab(main));
        // From tab 0, back leaves for the device list and clears the selected device.
        main.onBackPressed();
        assertNotNull(AppFlow.next(main, SelectDeviceActivity.class));
        assertNull(MainActivity.getDevice());
    }

    @Test
    public void theMenuShowsAboutAndHelpAndOpensTheAccount() {
        MainActivity main = AppFlow.start();

        shadowOf(main).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(AppFlow.DSN, ((TextView) about.findViewById(R.id.aylaSerial)).getText().toString());
        // The label is checked through the serial view's parent, whose first child must read DSN.
        ViewGroup dsnRow = (ViewGroup) about.findViewById(R.id.aylaSerial).getParent();
        assertEquals("DSN", ((TextView) dsnRow.getChildAt(0)).getText().toString());
        about.dismiss();

        shadowOf(main).clickMenuItem(R.id.action_help);
        // The help text has no id of its own, so it is reached as the first child of a ScrollView
        // that is itself the first child of the content view.
        ScrollView help = (ScrollView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.help_text),
                ((TextView) help.getChildAt(0)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_account);
        assertNotNull(AppFlow.next(main, SelectDeviceActivity.class));
    }

    @Test
    public void aSecondConnectionErrorInARowSendsTheUserToLogIn() {
        MainActivity main = AppFlow.start();
        // SUCCESS between two connection errors breaks the run, so the error after it is the first
        // of a new run and raises no alert.
        main.onError(ErrorCode.CONNECTION_ERROR);
        main.onError(ErrorCode.SUCCESS);
        main.onError(ErrorCode.CONNECTION_ERROR);
        assertNull(AppFlow.alertMessage());

        // The second error in a row shows the alert; confirming it opens log-in and clears the
        // current user.
        main.onError(ErrorCode.CONNECTION_ERROR);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_connection_error),
                AppFlow.alertMessage());
        AppFlow.tapAlert(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(AppFlow.next(main, LogInActivity.class));
        assertNull(SerfApplication.currentUser);
    }
}
