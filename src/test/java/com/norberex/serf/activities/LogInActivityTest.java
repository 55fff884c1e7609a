/*
 * Checks the log-in screen against the account that AppFlow loads afresh before each test. A good
 * log-in opens the device list and sets SerfApplication.currentUser, while a wrong password leaves
 * both unset and shows an alert. The keep-me-signed-in box decides whether the password is
 * refilled on the next start, and demo mode skips straight to the main screen.
 */
package com.norberex.serf.activities;

import static com.norberex.serf.AppFlow.EMAIL;
import static com.norberex.serf.AppFlow.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norberex.serf.AppFlow;
import com.norberex.serf.R;
import com.norberex.serf.core.SerfApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    @Before
    public void setUp() {
        AppFlow.load();
    }

    @Test
    public void logInOpensTheDeviceListOfTheUser() {
        LogInActivity login = AppFlow.startLogIn();
        AppFlow.logIn(login, EMAIL, PASSWORD);

        SelectDeviceActivity select = AppFlow.next(login, SelectDeviceActivity.class);
        assertNotNull(select);
        assertEquals(EMAIL, SerfApplication.currentUser.getEmail());
        // The list holds a row for the account's device, AppFlow.DSN.
        assertNotNull(AppFlow.row(select, AppFlow.DSN));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndAnEmptyFieldKeepsLogInOff() {
        LogInActivity login = AppFlow.startLogIn();
        AppFlow.logIn(login, EMAIL, "wrong");

        assertNull(AppFlow.next(login, SelectDeviceActivity.class));
        assertNull(SerfApplication.currentUser);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.activity_login_permissions_error),
                AppFlow.alertMessage());

        ((TextView) login.findViewById(R.id.passwordEntry)).setText("");
        // An empty password field alone is enough to disable the button.
        assertFalse(login.findViewById(R.id.logInButton).isEnabled());
    }

    @Test
    public void keepMeSignedInSavesThePasswordForTheNextLogIn() {
        LogInActivity login = AppFlow.startLogIn();
        ((CheckBox) login.findViewById(R.id.saveCheck)).setChecked(true);
        AppFlow.logIn(login, EMAIL, PASSWORD);
        // A freshly started log-in screen reads back what the previous log-in saved.
        assertEquals(PASSWORD, text(AppFlow.startLogIn(), R.id.passwordEntry));

        // Logging in again with the box cleared keeps the email but drops the stored password.
        login = AppFlow.startLogIn();
        ((CheckBox) login.findViewById(R.id.saveCheck)).setChecked(false);
        AppFlow.logIn(login, EMAIL, PASSWORD);
        LogInActivity again = AppFlow.startLogIn();
        assertEquals(EMAIL, text(again, R.id.usernameEntry));
        assertEquals("", text(again, R.id.passwordEntry));
    }

    @Test
    public void demoModeOpensTheMainScreenWithNoDevice() {
        LogInActivity login = AppFlow.startLogIn();
        login.findViewById(R.id.demoButton).performClick();

        MainActivity main = AppFlow.next(login, MainActivity.class);
        // No log-in happens: the main screen opens on its first tab while MainActivity.getDevice
        // stays null.
        assertEquals(0, AppFlow.shownTab(main));
        assertNull(MainActivity.getDevice());
    }

    /**
     * Returns the field text as a String, so an empty field compares equal to the empty string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
