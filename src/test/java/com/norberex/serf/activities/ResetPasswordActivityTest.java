/*
 * Checks that forgot-password carries the log-in screen's email and chosen region over to the
 * reset screen. It also checks that sending the reset shows the success alert, and that confirming
 * that alert finishes the reset screen.
 */
package com.norberex.serf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norberex.serf.AppFlow;
import com.norberex.serf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Test
    public void theResetIsSentForTheEmailAndRegionOfTheLogInScreen() {
        AppFlow.load();
        LogInActivity login = AppFlow.startLogIn();
        ((TextView) login.findViewById(R.id.usernameEntry)).setText(AppFlow.EMAIL);
        ((RadioGroup) login.findViewById(R.id.regionGroup)).check(R.id.regionButtonEU);
        login.findViewById(R.id.forgotPasswordButton).performClick();

        // Both values travel with the switch to the reset screen; nothing is typed there.
        ResetPasswordActivity reset = AppFlow.next(login, ResetPasswordActivity.class);
        assertEquals(AppFlow.EMAIL, ((TextView) reset.findViewById(R.id.resetPasswordEmailAddress)).getText().toString());
        assertEquals(R.id.regionButtonEU, ((RadioGroup) reset.findViewById(R.id.regionGroup)).getCheckedRadioButtonId());

        reset.findViewById(R.id.resetPasswordSendButton).performClick();
        // Idling lets the send complete before the alert is read.
        AppFlow.idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.activity_resetpassword_success_text),
                AppFlow.alertMessage());
        AppFlow.tapAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(reset.isFinishing());
    }
}
