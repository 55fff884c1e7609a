/*
 * Registers a new device end to end. A signed-in user opens the register screen, fills the serial
 * and barcode through scanner results, types the site, accepts the EULA and confirms. The test
 * then reads back what StandInCloud recorded for each property and checks that the device now
 * appears in the list.
 */
package com.norberex.serf.activities;

import static com.norberex.serf.AppFlow.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.StandInCloud;
import com.google.zxing.client.android.Intents;
import com.norberex.serf.AppFlow;
import com.norberex.serf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterDeviceActivityTest {
    private static final String NEW_DSN = "AC000W000000009";

    @Test
    public void aScannedDeviceIsRegisteredWithItsSiteDetails() {
        // The device is loaded with null for the account email. Its site, city, serial and push
        // properties start empty, so any value read back later was written by the registration.
        AppFlow.load(Collections.singletonList(AppFlow.user(EMAIL, AppFlow.PASSWORD)),
                AppFlow.device(NEW_DSN, null, true, "rwInstallationSiteName", "", "rwInstallationCity", "",
                        "rwInstallationSN", "", "rwPropertyPush", ""));
        SelectDeviceActivity select = AppFlow.signIn();
        select.findViewById(R.id.registerButton).performClick();
        RegisterDeviceActivity register = AppFlow.next(select, RegisterDeviceActivity.class);

        // Each scan fills its own field from the scanner result; the QR code carries the serial.
        scan(register, R.id.scanQrButton, NEW_DSN);
        scan(register, R.id.scanBarcodeButton, "2101123456789");
        assertEquals(NEW_DSN, text(register, R.id.qrCodeEntry));
        assertEquals("2101123456789", text(register, R.id.barcodeEntry));
        ((TextView) register.findViewById(R.id.siteNameEntry)).setText("Riverside");
        ((TextView) register.findViewById(R.id.cityEntry)).setText("Springfield");
        ((TextView) register.findViewById(R.id.stateEntry)).setText("IL");

        register.findViewById(R.id.registerButton).performClick();
        AppFlow.tapAlert(DialogInterface.BUTTON_POSITIVE);   // accept the EULA

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.activity_devreg_success_text),
                AppFlow.alertMessage());
        // last reads the newest datapoint, so each value here is the one the registration wrote;
        // the scanned barcode goes out as rwInstallationSN.
        assertEquals("Riverside", last(NEW_DSN, "rwInstallationSiteName"));
        assertEquals("Springfield", last(NEW_DSN, "rwInstallationCity"));
        assertEquals("2101123456789", last(NEW_DSN, "rwInstallationSN"));

        AppFlow.tapAlert(DialogInterface.BUTTON_NEGATIVE);   // no other device: back to the list
        // The device list is opened anew and now has a row for the new serial.
        assertNotNull(AppFlow.row(AppFlow.next(register, SelectDeviceActivity.class), NEW_DSN));
    }

    /**
     * Clicking the button must start an activity for a result. The helper answers that request
     * with RESULT_OK and the given text under the scanner's result extra, as the scanner app
     * would.
     */
    private static void scan(RegisterDeviceActivity register, int button, String contents) {
        register.findViewById(button).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(register).getNextStartedActivityForResult();
        shadowOf(register).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, contents));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the newest datapoint of the property; with none, the index is -1 and get throws.
     */
    private static Object last(String dsn, String property) {
        List<AylaDatapoint> points = StandInCloud.getDatapoints(dsn, property);
        return points.get(points.size() - 1).getValue();
    }
}
