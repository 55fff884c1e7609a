/*
 * Checks the service page. Linking a contact shares the device read-only and writes the email, the
 * permission group changes the share to write on send, and linking again removes both. Unlinking
 * the site manager returns to an empty device list. Ticking lockout notification creates an email
 * trigger on roTriggerLockoutMessage.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.aylanetworks.aylasdk.AylaServiceApp.NotificationType;
import com.aylanetworks.aylasdk.AylaShare;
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
public class SiteManagerSetupFragmentTest {
    private static final String BOB = "bob@example.com";

    @Test
    public void sharesTheBoilerViewOnlyThenLetsTheUserEdit() {
        // The three contact properties start empty, so the link button starts with no prior
        // contact.
        SetupFragment setup = SetupFlow.open(Collections.singletonList(AppFlow.user(BOB, "pass1234")),
                "rwServiceEmail1", "", "rwServiceName1", "", "rwServicePhone1", "");
        View page = SetupFlow.page(setup, ServiceSetupFragment.class).getView();
        ((TextView) page.findViewById(R.id.contactInfo1).findViewById(R.id.email)).setText(BOB);
        // The same button links and, once linked, unlinks, as its second press near the end shows.
        page.findViewById(R.id.linkButton1).performClick();
        AppFlow.idle();
        List<AylaShare> shares = StandInCloud.getShares();
        assertEquals(1, shares.size());
        assertEquals(BOB, shares.get(0).getUserEmail());
        assertEquals("read", shares.get(0).getOperation());
        assertEquals(BOB, SetupFlow.last("rwServiceEmail1"));

        PermissionRadioGroup permission = page.findViewById(R.id.permissions1);
        // Child 1 selects write; the share changes only after send().
        permission.getChildAt(1).performClick();
        SetupFlow.send(setup);
        assertEquals("write", StandInCloud.getShares().get(0).getOperation());

        page.findViewById(R.id.linkButton1).performClick();
        AppFlow.idle();
        assertTrue(StandInCloud.getShares().isEmpty());
        assertEquals("", SetupFlow.last("rwServiceEmail1"));
    }

    @Test
    public void unlinksTheBoilerAndReturnsToTheDeviceList() {
        // With no extra properties and no other users, AppFlow's user owns the device, and the
        // list afterwards holds nothing.
        SetupFragment setup = SetupFlow.open();
        View page = SetupFlow.page(setup, ServiceSetupFragment.class).getView();
        page.findViewById(R.id.unlinkSiteManager).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        SelectDeviceActivity list = AppFlow.next(setup.getActivity(), SelectDeviceActivity.class);
        assertEquals(0, ((ListView) list.findViewById(R.id.deviceListView)).getAdapter().getCount());
    }

    @Test
    public void sendsLockoutAlertsToTheSiteManagersEmail() {
        SetupFragment setup = SetupFlow.open("rwServiceManagerEmail", AppFlow.EMAIL, "rwServiceManagerName", "Ann",
                "rwServiceManagerPhone", "", "roBoilerLockoutCode", 0, "roTriggerLockoutMessage", "");
        View page = SetupFlow.page(setup, ServiceSetupFragment.class).getView();
        // The switch is toggled with touch events through tap().
        SetupFlow.tap(page.findViewById(R.id.lockoutNotify));
        SetupFlow.send(setup);
        List<AylaPropertyTrigger> triggers = StandInCloud.getTriggers(AppFlow.DSN, "roTriggerLockoutMessage");
        assertEquals(1, triggers.size());
        // A one-slot array holds the callback's result because the lambda can capture only
        // effectively final locals; the result is there only after AppFlow.idle().
        AylaPropertyTriggerApp[][] apps = new AylaPropertyTriggerApp[1][];
        triggers.get(0).fetchApps(result -> apps[0] = result, null);
        AppFlow.idle();
        // The trigger emails the site manager address loaded in rwServiceManagerEmail.
        assertEquals(NotificationType.EMail, apps[0][0].getNotificationType());
        assertEquals(AppFlow.EMAIL, apps[0][0].getEmailAddress());
    }
}
