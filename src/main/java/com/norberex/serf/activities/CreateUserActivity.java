/*
 * Checks the e-mail and password locally, reconfigures the cloud SDK for the chosen region, and
 * then hands an AylaUser to a CreateUserAction on the shared ActionQueue. The create button is
 * disabled while the request is pending, and UserCreatedListener turns it back on when the result
 * arrives. Every outcome is shown through showMessage, and only the success dialog leaves the
 * screen.
 */
package com.norberex.serf.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.aylanetworks.aylasdk.AylaUser;
import com.norberex.ayla.action.CreateUserAction;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.serf.R;
import common.scale.ScaleUtil;
import shared.lib.util.device.Analytics;
import app.credentials.CredentialManager;
import app.credentials.Region;

/**
 * Sign-up screen opened from the login screen. It asks for the new account's details and a service
 * region, then queues the account creation against that region's cloud service. On success the
 * user is told to confirm the e-mail and goes back to the login screen.
 */
public class CreateUserActivity extends Activity implements View.OnClickListener {
    /**
     * These view fields are set in onCreate, and onClick compares them by identity to find which
     * view was tapped.
     */
    ImageButton backButton;
    TextView cancelButton;
    Button createButton;
    EditText emailField;
    EditText passwordField;
    EditText confirmPasswordField;
    EditText firstNameField;
    EditText lastNameField;
    EditText phoneField;

    private RadioButton usRegionButton;
    private RadioGroup regionGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        Analytics.getInstance().trackScreen(this, "Create Account", CreateUserActivity.class);

        // Find views
        backButton = findViewById(R.id.backButton);
        cancelButton = findViewById(R.id.cancelButton);
        createButton = findViewById(R.id.createUserButton);
        emailField = findViewById(R.id.createUserEmail);
        passwordField = findViewById(R.id.createUserPassword);
        confirmPasswordField = findViewById(R.id.createUserConfirmPassword);
        firstNameField = findViewById(R.id.createUserFirstName);
        lastNameField = findViewById(R.id.createUserLastName);
        phoneField = findViewById(R.id.createUserPhone);

        usRegionButton = findViewById(R.id.regionButtonUS);
        regionGroup = findViewById(R.id.regionGroup);
        // US is preselected each time the screen is created, so some region is always checked.
        regionGroup.check(usRegionButton.getId());

        // Set listeners
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Cancel and the back arrow both act like the system back key.
        if (view == cancelButton || view == backButton) {
            onBackPressed();
        }

        else if (view == createButton) {
            String emailAddress = ScaleUtil.getText(emailField);
            // The password is read straight from the field text, unlike the other fields, which go
            // through ScaleUtil.getText.
            String password = passwordField.getText().toString();

            // The empty check comes first, then the Android e-mail pattern. Either failure shows a
            // dialog and leaves the form as it is.
            if (emailAddress.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                showMessage(R.string.activity_createuser_invalid_email_title,
                        R.string.activity_createuser_invalid_email_text, false);
            }
            else if (password.isEmpty() || !password.equals(confirmPasswordField.getText().toString())) {
                // The confirmation must match exactly, so a trailing space in one field fails the
                // check. No length or strength rule is applied here.
                showMessage(R.string.activity_createuser_password_title,
                        R.string.activity_createuser_password_text, false);
            }
            else {
                // As on the reset password screen, anything other than the US button counts as EU.
                Region region = (regionGroup.getCheckedRadioButtonId() == usRegionButton.getId()) ? Region.US : Region.EU;
                // The SDK is reinitialized with the chosen region's credentials and location
                // before the action is queued, so the account is created in that region.
                AylaSystemSettings systemSettings = AylaNetworks.sharedInstance().getSystemSettings();
                // The same region picks both the app id and the secret, so they never come from
                // different regions.
                systemSettings.appId = CredentialManager.getClientId(region);
                systemSettings.appSecret = CredentialManager.getApiKey(region);
                // Only EU maps to Europe; every other region uses USA.
                systemSettings.serviceLocation =  (region == Region.EU) ? AylaSystemSettings.ServiceLocation.Europe : AylaSystemSettings.ServiceLocation.USA;
                AylaNetworks.initialize(systemSettings);

                // First name, last name and phone are not checked here and are sent as read, even
                // when empty.
                AylaUser user = new AylaUser();
                user.setEmail(emailAddress);
                user.setPassword(password);
                user.setFirstname(ScaleUtil.getText(firstNameField));
                user.setLastname(ScaleUtil.getText(lastNameField));
                user.setPhone(ScaleUtil.getText(phoneField));

                // Enqueue the create user action
                createButton.setEnabled(false);
                CreateUserAction action = new CreateUserAction(user, new UserCreatedListener());
                // The outcome comes back through the UserCreatedListener given to the action, not
                // from this call.
                ActionQueue.getInstance().enqueue(action);
            }
        }
    }

    /**
     * Shows an alert with an OK button; with leave set, OK goes back to the login screen.
     */
    private void showMessage(int title, int message, boolean leave) {
        // The title and message arguments are string resource ids.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The dialog is not cancelable, so the back key cannot dismiss it and only OK closes it.
        dialog.setCancelable(false);
        if (leave) {
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int id) {
                onBackPressed();
            }});
        } else {
            // With a null listener, OK only closes the dialog and the user stays on the form.
            dialog.setPositiveButton("OK", null);
        }
        dialog.create().show();
    }

    /**
     * This is a non-static inner class, so it holds the activity and can reach its button,
     * isFinishing and showMessage.
     */
    private class UserCreatedListener implements CreateUserAction.UserCreatedCallback {
        // Callback from the create user action
        @Override
        public void onUserCreated(ErrorCode errorCode) {
            // The event is logged for every result, success or failure, even when the screen is
            // already closing.
            Analytics.getInstance().logEvent("Create Account Requested");

            // No dialog is built once the screen has started closing.
            if (isFinishing()) {
                return;
            }

            // The button is turned back on for both outcomes. After a success, OK on the dialog
            // leaves the screen anyway.
            createButton.setEnabled(true);
            // Any code other than SUCCESS counts as a failure and gets the same general message.
            if (errorCode == ErrorCode.SUCCESS) {
                showMessage(R.string.activity_createuser_success_title,
                        R.string.activity_createuser_success_text, true);
            } else {
                showMessage(R.string.activity_createuser_failed_title,
                        R.string.activity_createuser_failed_text, false);
            }
        }
    }
}
