/*
 * Tests of the service contact page as seen by a user the owner has shared the device with.
 * openShared signs in as the owner and adds one write share of the device to AppFlow.EMAIL.
 * Seeding contact slot 1 with that same email makes slot 1 the user's own contact. The tests check
 * the properties written, the alert trigger created in the cloud, and the unlink flow.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.aylanetworks.aylasdk.AylaServiceApp.NotificationType;
import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.serf.AppFlow;
import com.norberex.serf.R;
import com.norberex.serf.activities.SelectDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicePersonnelPresenterTest {
    /**
     * The account that owns the device and shares it. The shared user is AppFlow.EMAIL.
     */
    private static final String OWNER = "owner@example.com";

    /**
     * Builds one user for the owner and one write share to AppFlow.EMAIL, then forwards the seeded
     * property pairs unchanged.
     */
    private static SetupFragment openShared(Object... properties) {
        return SetupFlow.open(OWNER, Collections.singletonList(AppFlow.user(OWNER, "pass1234")),
                Collections.singletonList(AppFlow.share(AppFlow.DSN, AppFlow.EMAIL, "write")), properties);
    }

    @Test
    public void aSharedUserRenamesThemselvesAndTakesBlockAlertsBySms() {
        SetupFragment setup = openShared("rwServiceEmail1", AppFlow.EMAIL, "rwServiceName1", "Ann",
                "rwServicePhone1", "C2175550142", "roBoilerBlockedCode", 0, "roTriggerBlockedMessage", "");
        View page = SetupFlow.page(setup, ServiceSetupFragment.class).getView();
        TextView name = page.findViewById(R.id.selfContactInfo).findViewById(R.id.name);
        assertEquals("Ann", name.getText().toString());
        name.setText("Ann Lee");
        // The tap on the blocked-alert control opts this contact into alerts. On send, that must
        // create exactly one trigger on the blocked message property, which is seeded empty so the
        // page starts with none.
        SetupFlow.tap(page.findViewById(R.id.blockNotify));
        SetupFlow.send(setup);
        assertEquals("Ann Lee", SetupFlow.last("rwServiceName1"));
        List<AylaPropertyTrigger> triggers = StandInCloud.getTriggers(AppFlow.DSN, "roTriggerBlockedMessage");
        assertEquals(1, triggers.size());
        AylaPropertyTriggerApp[][] apps = new AylaPropertyTriggerApp[1][];
        // The trigger's apps arrive through an asynchronous callback, so the result is stored in
        // an array and read after the idle.
        triggers.get(0).fetchApps(result -> apps[0] = result, null);
        AppFlow.idle();
        assertEquals(NotificationType.SMS, apps[0][0].getNotificationType());
        // The stored phone carries a leading "C" that must not reach the SMS app's number, so only
        // the ten digits after it are kept.
        assertEquals("2175550142", apps[0][0].getPhoneNumber());
    }

    @Test
    public void aSharedUserUnlinksThemselves() {
        SetupFragment setup = openShared("rwServiceEmail1", AppFlow.EMAIL, "rwServiceName1", "Ann",
                "rwServicePhone1", "");
        SetupFlow.page(setup, ServiceSetupFragment.class).getView().findViewById(R.id.unlinkButton).performClick();
        // Unlinking waits for the confirmation dialog, and nothing happens until its positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertEquals("", SetupFlow.last("rwServiceEmail1"));
        assertTrue(StandInCloud.getShares().isEmpty());
        // Unlinking clears the contact's email slot, removes the share and sends the user to
        // device selection, because they no longer have this device.
        assertNotNull(AppFlow.next(setup.getActivity(), SelectDeviceActivity.class));
    }
}
