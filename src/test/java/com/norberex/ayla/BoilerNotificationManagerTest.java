/*
 * Drives BoilerNotificationManager against StandInCloud to show that the lockout alarm's
 * destination is kept as a single property trigger on roTriggerLockoutMessage. save sets a
 * destination, builds the trigger tasks and idles the main looper so the cloud callbacks run
 * before the outcome is read. onlyApp then reads back the one trigger and its one app. The test
 * moves from e-mail to SMS to null, checking that each step replaces the previous trigger and that
 * null removes it.
 */
package com.norberex.ayla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.aylanetworks.aylasdk.AylaServiceApp.NotificationType;
import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.boiler.AlarmEvents;
import com.norberex.boiler.AlarmEvents.AlarmType;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.InstallationInfo;
import com.norberex.boiler.Notification;
import com.norberex.boiler.Notification.NotificationChannel;
import com.norberex.serf.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoilerNotificationManagerTest {
    private static final String LOCKOUT = "roTriggerLockoutMessage";
    private static final String PHONE = "+1 217 555 0142";

    /**
     * Returns the ErrorCode the listener received, or null if neither callback ran; onClear is
     * counted as SUCCESS so that deleting a destination reads like saving one.
     */
    private static ErrorCode save(BoilerNotificationManager alerts, Notification destination) {
        // One-element array so the anonymous listener can write back into a local that must stay
        // effectively final.
        final ErrorCode[] result = new ErrorCode[1];
        alerts.setDestination(AlarmType.LOCKOUT, destination);
        alerts.buildTriggerTasks(new InstallationInfo("Main", "North", "", "", "", "", "Boiler 1", ""),
                new AlarmEvents.AlarmListener() {
                    public void onAlarmChange(ErrorCode errorCode) {
                        result[0] = errorCode;
                    }

                    public void onClear() {
                        result[0] = ErrorCode.SUCCESS;
                    }
                });
        // Without this idle the cloud's posted callbacks would not have run yet and result[0]
        // would still be null.
        AppFlow.idle();
        return result[0];
    }

    private static AylaPropertyTriggerApp onlyApp() {
        // Requiring exactly one trigger is what shows that a new destination replaced the old
        // trigger instead of adding a second one.
        List<AylaPropertyTrigger> triggers = StandInCloud.getTriggers(AppFlow.DSN, LOCKOUT);
        assertEquals(1, triggers.size());
        assertEquals("always", triggers.get(0).getTriggerType());
        final AylaPropertyTriggerApp[][] apps = new AylaPropertyTriggerApp[1][];
        // fetchApps answers through a callback run on the looper, so apps[0] is filled only by the
        // idle below.
        triggers.get(0).fetchApps(result -> apps[0] = result, null);
        AppFlow.idle();
        assertEquals(1, apps[0].length);
        return apps[0][0];
    }

    @Test
    public void createsReplacesAndDeletesTheLockoutTrigger() {
        BoilerNotificationManager alerts = (BoilerNotificationManager) AylaFixture.connect(
                "roBoilerLockoutCode", 0, LOCKOUT, "").controller.getSettings();

        assertEquals(ErrorCode.SUCCESS, save(alerts, new Notification(NotificationChannel.EMAIL, AppFlow.EMAIL)));
        AylaPropertyTriggerApp app = onlyApp();
        assertEquals(NotificationType.EMail, app.getNotificationType());
        assertEquals(AppFlow.EMAIL, app.getEmailAddress());
        assertEquals("Lockout: Boiler 1", app.getEmailTemplate().getEmailSubject());

        assertEquals(ErrorCode.SUCCESS, save(alerts, new Notification(NotificationChannel.SMS, PHONE)));
        app = onlyApp();
        assertEquals(NotificationType.SMS, app.getNotificationType());
        // The manager splits the +1 prefix off PHONE into the country code "1" and keeps the full
        // string as the phone number.
        assertEquals("1", app.getCountryCode());
        assertEquals(PHONE, app.getPhoneNumber());
        // Reading the triggers back from the cloud must rebuild the SMS destination as LOCKOUT's
        // default, so the stored trigger round-trips.
        alerts.fetchTriggers(status -> { });
        AppFlow.idle();
        assertEquals(new Notification(NotificationChannel.SMS, PHONE), alerts.getDefaultDestination(AlarmType.LOCKOUT));

        // A null destination deletes the trigger instead of saving an empty one, and the save
        // still reports SUCCESS through onClear.
        assertEquals(ErrorCode.SUCCESS, save(alerts, null));
        assertTrue(StandInCloud.getTriggers(AppFlow.DSN, LOCKOUT).isEmpty());
    }
}
