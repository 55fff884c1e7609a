/*
 * Drives account creation from the log-in screen. setUp loads AppFlow's data, opens log-in, taps
 * create account and keeps both activities. Each test ends by logging in on that same log-in
 * screen to see whether the account exists: reaching the device list means it was created, and no
 * device list means it was not.
 */
package com.norberex.serf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import com.norberex.serf.AppFlow;
import com.norberex.serf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateUserActivityTest {
    private LogInActivity login;
    private CreateUserActivity create;

    @Before
    public void setUp() {
        AppFlow.load();
        login = AppFlow.startLogIn();
        login.findViewById(R.id.createAccountButton).performClick();
        create = AppFlow.next(login, CreateUserActivity.class);
    }

    @Test
    public void aNewAccountIsCreatedAndCanLogIn() {
        fill("bob@example.com", "hunter22", "hunter22");
        create.findViewById(R.id.createUserButton).performClick();
        AppFlow.idle();

        assertEquals(text(R.string.activity_createuser_success_text), AppFlow.alertMessage());
        AppFlow.tapAlert(DialogInterface.BUTTON_POSITIVE);
        // Confirming the success alert closes the create screen.
        assertTrue(create.isFinishing());

        AppFlow.logIn(login, "bob@example.com", "hunter22");
        assertNotNull(AppFlow.next(login, SelectDeviceActivity.class));
    }

    @Test
    public void aBadEmailOrUnequalPasswordsCreateNoAccount() {
        // This address is refused at once, and its alert is read without idling first.
        fill("bob@example", "hunter22", "hunter22");
        create.findViewById(R.id.createUserButton).performClick();
        assertEquals(text(R.string.activity_createuser_invalid_email_text), AppFlow.alertMessage());

        fill("bob@example.com", "hunter22", "hunter23");
        create.findViewById(R.id.createUserButton).performClick();
        AppFlow.idle();
        // Unequal passwords give a different alert, read after idling.
        assertEquals(text(R.string.activity_createuser_password_text), AppFlow.alertMessage());

        AppFlow.logIn(login, "bob@example.com", "hunter22");
        assertNull(AppFlow.next(login, SelectDeviceActivity.class));
    }

    /**
     * Only the three given fields vary between calls; the first name is always Bob.
     */
    private void fill(String email, String password, String confirm) {
        ((TextView) create.findViewById(R.id.createUserEmail)).setText(email);
        ((TextView) create.findViewById(R.id.createUserPassword)).setText(password);
        ((TextView) create.findViewById(R.id.createUserConfirmPassword)).setText(confirm);
        ((TextView) create.findViewById(R.id.createUserFirstName)).setText("Bob");
    }

    /**
     * Reads a string resource, so the assertions follow the app's own texts rather than copies of
     * them.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
