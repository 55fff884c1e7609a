/*
 * Tests the home tab against a connected device whose properties come from StandInCloud. Each test
 * starts MainActivity through AppFlow with property name and value pairs. It then changes values
 * with StandInCloud.setValue and AppFlow.refresh, or clicks controls and idles so that writes
 * reach the cloud. The helpers find the status panel, sensor cells and setpoint dialog, and pushed
 * decodes the app's batch writes to rwPropertyPush so they can be checked by setting code.
 */
package com.norberex.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.serf.AppFlow;
import com.norberex.serf.R;
import com.norberex.serf.activities.MainActivity;
import com.norberex.serf.activities.SelectDeviceActivity;
import com.norberex.ui.view.O2SensorFragment;
import com.norberex.ui.view.ViewFragment;
import com.norberex.ui.view.ViewGraphFragment;
import com.norberex.ui.views.SystemDatapointView;
import com.norberex.ui.views.TemperatureSeekbar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import shared.base.app.TemperatureUnit;
import shared.lib.util.device.Analytics;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void showsTheConnectedBoilersStatus() {
        MainActivity main = AppFlow.start("roBoilerOn", true, "roBoilerStatus", 9, "roDemand", 513,
                "roSensorOutletTemp", 162, "roSensorInletTemp", 141);
        // Status 9 with demand 513 reads as Running with space heating 1 demand, and the inlet and
        // outlet temperatures show as plain numbers.
        View panel = panel(main);
        assertTrue(panel instanceof HomeStatusView);
        assertEquals("Running", text(panel, R.id.status));
        assertEquals("Space heating 1 demand", text(panel, R.id.mainDemand));
        assertEquals("162", cell(main, "Outlet temperature"));
        assertEquals("141", cell(main, "Inlet temperature"));

        StandInCloud.setValue(AppFlow.DSN, "roSensorOutletTemp", 170);
        // refresh makes the home tab read the changed value.
        AppFlow.refresh();
        assertEquals("170", cell(main, "Outlet temperature"));
    }

    @Test
    public void statusPanelFollowsTheBoilerState() {
        MainActivity main = AppFlow.start("roBoilerOn", true, "roBoilerStatus", 9,
                "roActiveSetback", 0, "roBoilerBlockedCode", 0, "roBoilerLockoutCode", 0);
        assertEquals(HomeStatusView.class, panel(main).getClass());
        // power off beats lockout, lockout beats blocking, a setback beats the blocked reasons
        Object[][] steps = {
                {"roBoilerLockoutCode", 233, "roBoilerStatus", 3, "roBoilerOn", 0, HomeStatusOffView.class},
                {"roBoilerOn", 1, LockoutStatusView.class},
                {"roBoilerStatus", 2, "roActiveSetback", 1, BlockingStatusView.class},
                {"roBoilerStatus", 9, "roBoilerBlockedCode", 513, HomeStatusSetbackView.class},
                {"roActiveSetback", 0, LowInletStatusView.class},
                {"roBoilerBlockedCode", 515, FanRetryStatusView.class},
                {"roBoilerBlockedCode", 514, LowInletStatusView.class},
                {"roBoilerBlockedCode", 0, HomeStatusView.class},
        };
        // Each row lists property and value pairs followed by the expected panel class, and all
        // pairs are written before one refresh. For example, the first row sets lockout 233 and
        // status 3 but also turns power off, so the off panel wins.
        for (Object[] step : steps) {
            // i + 1 < length stops before the last element, which is the expected class.
            for (int i = 0; i + 1 < step.length; i += 2) {
                StandInCloud.setValue(AppFlow.DSN, (String) step[i], step[i + 1]);
            }
            AppFlow.refresh();
            // Rows build on one another: row 2 only turns power on, and gets the lockout view from
            // row 1's values.
            assertEquals(step[step.length - 1], panel(main).getClass());
        }
    }

    @Test
    public void setpointDialogWritesTheNewSetpointToTheBoiler() {
        MainActivity main = AppFlow.start(SETPOINTS);
        SetpointDialog cancelled = openSetpointDialog(main);
        type(cancelled, R.id.sh1, "150");
        cancelled.findViewById(R.id.cancelButton).performClick();
        AppFlow.idle();
        // SETPOINTS loads rwPropertyPush with one empty datapoint, so a count of 1 means the
        // cancelled dialog added no write.
        assertEquals(1, StandInCloud.getDatapoints(AppFlow.DSN, "rwPropertyPush").size()); // nothing sent
        SetpointDialog dialog = openSetpointDialog(main);
        // Each opening builds a new dialog.
        assertNotSame(cancelled, dialog);
        type(dialog, R.id.sh1, "175");
        dialog.findViewById(R.id.acceptButton).performClick();
        AppFlow.idle();
        // The heating row sh1 is written under code 38.
        assertEquals(Integer.valueOf(175), pushed().get(38));
    }

    @Test
    public void setpointDialogShowsAndWritesCelsius() {
        MainActivity main = AppFlow.start(SETPOINTS);
        // The unit is switched after start and before the dialog opens.
        Analytics.getInstance().setUnit(TemperatureUnit.Celsius);
        SetpointDialog dialog = openSetpointDialog(main);
        assertEquals("82", text(dialog.findViewById(R.id.sh1), R.id.editText)); // 180 F
        // type returns Fahrenheit even in Celsius mode, which is why the held value reads 185.
        assertEquals(185, type(dialog, R.id.hw, "90")); // held at the upper limit, 85 C
        dialog.findViewById(R.id.acceptButton).performClick();
        AppFlow.idle();
        // Both rows are written in Fahrenheit: heating under 38, hot water under 103.
        assertEquals(Integer.valueOf(180), pushed().get(38));
        assertEquals(Integer.valueOf(185), pushed().get(103));
    }

    @Test
    public void setpointsAreHeldWithinTheirLimits() {
        // the boiler's own limits
        SetpointDialog dialog = openSetpointDialog(AppFlow.start(SETPOINTS));
        // SETPOINTS gives both rows limits of 70 to 185, so 200 and 190 are held at 185, and 50
        // and 60 at 70.
        assertEquals(185, type(dialog, R.id.sh1, "200"));
        assertEquals(70, type(dialog, R.id.sh1, "50"));
        assertEquals(185, type(dialog, R.id.hw, "190"));
        assertEquals(70, type(dialog, R.id.hw, "60"));
        // without them, the model's ranges (hot water: setting 103, 32..185)
        dialog = openSetpointDialog(AppFlow.start("roSetpointSh1", 180, "roSetpointHwTankTemp", 120));
        // Only the setpoints are loaded here, so the rows fall back to the model's range, and 20
        // is raised to 32.
        assertEquals(32, type(dialog, R.id.sh1, "20"));
        assertEquals(185, type(dialog, R.id.hw, "190"));
        assertEquals(32, type(dialog, R.id.hw, "20"));
    }

    @Test
    public void vacationModeIsWrittenToTheBoiler() {
        // The FTXL model shows the vacation switch; a click writes 1 to rwVacationMode, read back
        // as the newest datapoint.
        View panel = panel(AppFlow.start("roBoilerId", FTXL, "roVacationMode", false, "rwVacationMode", false));
        View vacation = panel.findViewById(R.id.vacationMode);
        assertEquals(View.VISIBLE, vacation.getVisibility());
        vacation.performClick();
        AppFlow.idle();
        List<AylaDatapoint> points = StandInCloud.getDatapoints(AppFlow.DSN, "rwVacationMode");
        assertEquals(1, points.get(points.size() - 1).getValue());
    }

    @Test
    public void aReturningHomeTabShowsTheNewBoilersControls() {
        AppFlow.load(List.of(AppFlow.user(AppFlow.EMAIL, AppFlow.PASSWORD)),
                AppFlow.device(AppFlow.DSN, AppFlow.EMAIL, true, "roBoilerId", FTXL),
                AppFlow.device(DSN2, AppFlow.EMAIL, true, AppFlow.BASE));
        // The first activity connects to the FTXL device and shows the vacation switch.
        MainActivity first = AppFlow.connect(AppFlow.signIn(), AppFlow.DSN);
        assertEquals(View.VISIBLE, panel(first).findViewById(R.id.vacationMode).getVisibility());
        shadowOf(first).clickMenuItem(R.id.action_account);
        AppFlow.connect(AppFlow.next(first, SelectDeviceActivity.class), DSN2);
        // Resuming the first activity after DSN2, a BASE device, has been connected must rebuild
        // the panel for DSN2, whose model hides the switch.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(first);
        AppFlow.idle();
        assertEquals(View.GONE, panel(first).findViewById(R.id.vacationMode).getVisibility());
    }

    @Test
    public void skippingASetbackWritesThatDaysWindowAsSkipped() {
        // Sunday 22:00 - Monday 6:00 for heating, Monday 8:00 - 10:00 for hot water (minutes of the week)
        View panel = panel(AppFlow.start("roBoilerId", FTXL, "roSetbackSh1", 1320 + (1800 << 16),
                "roSetbackHw2", 1920 + (2040 << 16), "roSetbackSkip", 0, "rwPropertyPush", ""));
        panel.findViewById(R.id.shSkip).performClick();
        AppFlow.idle();
        Map<Integer, Integer> sh = pushed();
        panel.findViewById(R.id.dhwSkip).performClick();
        AppFlow.idle();
        Map<Integer, Integer> dhw = pushed();
        // A skip writes code 163 with a mask, 1 for heating and 1 << 8 = 256 for hot water. It
        // adds that window's start and end under 166 and 167 for heating, or 151 and 152 for hot
        // water.
        assertEquals(Map.of(163, 1, 166, 1320, 167, 1800), sh);
        assertEquals(Map.of(163, 1 << 1 << 7, 151, 1920, 152, 2040), dhw);
    }

    @Test
    public void anAfternoonClockShowsTheNextSetbackAtItsOwnHour() throws JSONException {
        // a device time zone in which it is now 14:xx; the window is Sunday 1:00 - 2:00
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        AppFlow.load(List.of(AppFlow.user(AppFlow.EMAIL, AppFlow.PASSWORD)), AppFlow.device(AppFlow.DSN, AppFlow.EMAIL,
                true, "roBoilerId", FTXL, "roSetbackSh1", 60 + (120 << 16))
                .put("timeZone", String.format("GMT%+d", 14 - utcHour)));
        View panel = panel(AppFlow.connect(AppFlow.signIn(), AppFlow.DSN));
        assertEquals("Next space heating setback", text(panel, R.id.shSetbackLabel));
        String next = text(panel, R.id.shSetbackDate);
        // \h admits any horizontal space before AM, such as a no-break space, and the day names
        // are left free.
        assertTrue(next, next.matches("\\S+ 1:00\\hAM - \\S+ 2:00\\hAM"));
    }

    @Test
    public void callsTheServiceContactOfALockedOutBoiler() {
        MainActivity main = AppFlow.start(LOCKOUT);
        // With CALL_PHONE granted, confirming the dialog starts an ACTION_CALL to the maintainer's
        // number.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        View panel = panel(main);
        assertTrue(text(panel, R.id.contactInfo).contains("Sam Fixer"));
        panel.findViewById(R.id.contactInfo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The stored 2175550123 is dialled in its formatted form.
        assertEquals("tel:(217) 555-0123", call.getData().toString());
    }

    @Test
    public void aRemovedServiceNumberIsNoLongerOffered() {
        MainActivity main = AppFlow.start(LOCKOUT);
        // Clearing the number must remove it from the text and drop the click listener once the
        // panel redraws.
        StandInCloud.setValue(AppFlow.DSN, "rwMaintainerPhone", "");
        AppFlow.refresh();
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK)); // the panel redraws each minute
        AppFlow.idle();
        TextView contact = panel(main).findViewById(R.id.contactInfo);
        assertFalse(contact.getText().toString().contains("555"));
        assertFalse(contact.hasOnClickListeners());
    }

    @Test
    public void lockoutDetailsOpenTheEventsGraph() {
        // alert is static, so it is cleared first, and the value checked below must come from this
        // click.
        ViewGraphFragment.alert = null;
        MainActivity main = AppFlow.start(LOCKOUT);
        panel(main).findViewById(R.id.detailsButton).performClick();
        AppFlow.idle();
        assertEquals(1, AppFlow.shownTab(main));
        assertTrue(viewTab(main).getCurrentPage() instanceof ViewGraphFragment);
        // Index 5 is the event number carried at the end of LOCKOUT's roAlert.
        assertEquals(5, ViewGraphFragment.alert.getIndex());
    }

    @Test
    public void o2SensorErrorsOpenTheO2View() {
        // A connected O2 sensor with errors shows the error row on the home tab, and its button
        // switches to tab 1 on the O2 page.
        MainActivity main = AppFlow.start("roO2SensorConnected", true, "roO2SensorErrors", 1);
        View errors = main.findViewById(R.id.home_o2_sensor_errors_layout);
        assertEquals(View.VISIBLE, errors.getVisibility());
        errors.findViewById(R.id.o2_sensor_detail_button).performClick();
        AppFlow.idle();
        assertEquals(1, AppFlow.shownTab(main));
        assertTrue(viewTab(main).getCurrentPage() instanceof O2SensorFragment);
    }

    /** Locked out on fault 233 (ignition failed), with event 5 of that fault and a service contact. */
    static final Object[] LOCKOUT = {"roBoilerOn", true, "roBoilerStatus", 3, "roBoilerLockoutCode", 233,
            "roAlert", "1765000000_233_5", "rwMaintainerName", "Sam Fixer", "rwMaintainerPhone", "2175550123"};

    /**
     * Returns the first ViewFragment among the activity's fragments, or null when none is
     * attached.
     */
    static ViewFragment viewTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ViewFragment) {
                return (ViewFragment) fragment;
            }
        }
        return null;
    }

    /** A second device of the same account. */
    static final String DSN2 = "AC000W000000002";

    /** A model with vacation mode and skippable setbacks. */
    static final String FTXL = "SIT 286A2938FT";

    /**
     * Opens the dialog from the setpoint card's details button and takes the latest dialog; if
     * that is not a SetpointDialog, the cast throws ClassCastException.
     */
    static SetpointDialog openSetpointDialog(MainActivity main) {
        main.findViewById(R.id.home_setpoint).findViewById(R.id.detailsButton).performClick();
        return (SetpointDialog) ShadowDialog.getLatestDialog();
    }

    /** Types a value into a setpoint row; returns the value the row then holds. */
    static int type(Dialog dialog, int row, String value) {
        TemperatureSeekbar seekbar = dialog.findViewById(row);
        ((TextView) seekbar.findViewById(R.id.editText)).setText(value);
        // The value is read after the text is set, so it reflects any holding to the limits.
        return seekbar.getValue();
    }

    /** Space heating and hot water setpoints and their limits, and the batch write property. */
    static final Object[] SETPOINTS = {"roSetpointSh1", 180, "roSetpointShMin", 70, "roSetpointShMax", 185,
            "roSetpointHwTankTemp", 120, "roSetpointHwMin", 70, "roSetpointHwMax", 185, "rwPropertyPush", ""};

    /** Code -> value of the app's last batch write (rwPropertyPush: count, then code + 16-bit value). */
    static Map<Integer, Integer> pushed() {
        // Only the newest datapoint is read. The layout is little-endian: one count byte, then for
        // each entry a one-byte code and a two-byte value, both masked to unsigned; for example,
        // {163: 256} is the bytes 01 A3 00 01.
        List<AylaDatapoint> points = StandInCloud.getDatapoints(AppFlow.DSN, "rwPropertyPush");
        ByteBuffer in = ByteBuffer.wrap(Base64.decode(
                (String) points.get(points.size() - 1).getValue(), Base64.DEFAULT)).order(ByteOrder.LITTLE_ENDIAN);
        Map<Integer, Integer> values = new HashMap<>();
        for (int n = in.get(); n > 0; n--) {
            values.put(in.get() & 0xff, in.getShort() & 0xffff);
        }
        return values;
    }

    /** The status panel the home tab shows now. */
    static View panel(MainActivity main) {
        // Reads the first child of statusHolder, whose class tells which panel the current state
        // chose.
        return ((ViewGroup) main.findViewById(R.id.statusHolder)).getChildAt(0);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The value shown by the home sensor cell with this description. */
    static String cell(MainActivity main, String description) {
        // Null when no cell has this description.
        View found = find(main.findViewById(R.id.sensorView), description);
        return found == null ? null : text(found, R.id.valueText);
    }

    /**
     * Depth-first search that returns the first SystemDatapointView whose description text matches
     * exactly.
     */
    private static View find(View view, String description) {
        if (view instanceof SystemDatapointView
                && description.equals(text(view, R.id.description))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
