/*
 * Android screen for requesting a password reset for an email address. onCreate fills the email
 * field from the "emailAddress" intent extra and checks a region radio button from the "region"
 * extra. Pressing send validates the address. It then writes that region's client id, API key and
 * service location into the AylaNetworks system settings and calls initialize. Last, it enqueues a
 * ResetPasswordAction on the ActionQueue. The inner ResetResultListener reports the outcome in a
 * dialog, and the back and cancel buttons both leave through onBackPressed.
 */
package com.norberex.serf.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.norberex.ayla.action.ResetPasswordAction;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.serf.R;
import common.scale.ScaleUtil;
import shared.lib.util.device.Analytics;
import app.credentials.CredentialManager;
import app.credentials.Region;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {
    ImageButton backButton;
    TextView cancelButton;
    Button sendButton;
    EditText emailField;

    /**
     * Kept as a field because onClick compares the checked id against it; the EU button stays
     * local since any other selection is read as EU.
     */
    private RadioButton usRegionButton;
    private RadioGroup regionGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        Analytics.getInstance().trackScreen(this, "Reset Password", ResetPasswordActivity.class);

        // Find views
        backButton = findViewById(R.id.backButton);
        cancelButton = findViewById(R.id.cancelButton);
        sendButton = findViewById(R.id.resetPasswordSendButton);
        emailField = findViewById(R.id.resetPasswordEmailAddress);

        usRegionButton = findViewById(R.id.regionButtonUS);
        RadioButton euRegionButton = findViewById(R.id.regionButtonEU);
        regionGroup = findViewById(R.id.regionGroup);

        // Set listeners
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Get intent extras and update UI
        Intent intent = getIntent();

        emailField.setText(intent.getStringExtra("emailAddress"));
        // Puts the cursor after the prefilled text; with no extra the field is empty and the
        // position is 0.
        emailField.setSelection(emailField.getText().length());

        // A missing extra yields null, so the screen falls back to US rather than leaving the
        // radio group unchecked.
        Region region = (Region)intent.getSerializableExtra("region");
        if (region == null) {
            region = Region.US;
        }

        switch (region) {
            case US:
                regionGroup.check(usRegionButton.getId());
                break;

            case EU:
                regionGroup.check(euRegionButton.getId());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Back and cancel share one exit path, so both behave like the system back key.
        if (view == cancelButton || view == backButton) {
            onBackPressed();
        }

        else if (view == sendButton) {
            String emailAddress = ScaleUtil.getText(emailField);
            boolean validEmail = (emailAddress != null &&
                    !emailAddress.isEmpty() &&
                    Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches());

            if (validEmail) {
                // If no radio button is checked the id is -1, which never equals the US id, so the
                // request goes to EU.
                Region region = (regionGroup.getCheckedRadioButtonId() == usRegionButton.getId()) ? Region.US : Region.EU;
                AylaSystemSettings systemSettings = AylaNetworks.sharedInstance().getSystemSettings();
                systemSettings.appId = CredentialManager.getClientId(region);
                systemSettings.appSecret = CredentialManager.getApiKey(region);
                systemSettings.serviceLocation =  (region == Region.EU) ? AylaSystemSettings.ServiceLocation.Europe : AylaSystemSettings.ServiceLocation.USA;
                // Settings are written and initialize is called before the action is enqueued, so
                // the chosen region is in place when the queue runs it.
                AylaNetworks.initialize(systemSettings);

                // Enqueue the reset password action
                ResetPasswordAction action = new ResetPasswordAction(emailAddress, new ResetResultListener());
                // The outcome arrives later through ResetResultListener.onComplete rather than
                // from this call.
                ActionQueue.getInstance().enqueue(action);
            }
            else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.activity_resetpassword_invalid_email_title);
                dialog.setMessage(R.string.activity_resetpassword_invalid_email_text);
                dialog.setCancelable(false);
                // A null listener means OK only dismisses; no request is sent and the user can
                // correct the address.
                dialog.setPositiveButton("OK", null);
                dialog.create().show();
            }
        }
    }

    private class ResetResultListener implements ResetPasswordAction.PasswordResetCallback {
        // Callback from the password reset action
        @Override
        public void onComplete(ErrorCode errorCode) {
            // Logged for every outcome, including failures and a screen that is already closing.
            Analytics.getInstance().logEvent("Password Reset Requested");

            // If the user has left the screen, no dialog is shown on the closing activity.
            if (isFinishing()) {
                return;
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(ResetPasswordActivity.this);
            // Only ErrorCode.SUCCESS counts as success; every other code gets the failure dialog.
            if (errorCode == ErrorCode.SUCCESS) {
                dialog.setTitle(R.string.activity_resetpassword_success_title);
                dialog.setMessage(R.string.activity_resetpassword_success_text);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int id) {
                    // After success, OK closes the screen; after failure, OK just dismisses so the
                    // user can try again.
                    onBackPressed();
                }});
            } else {
                dialog.setTitle(R.string.activity_resetpassword_failed_title);
                dialog.setMessage(R.string.activity_resetpassword_failed_text);
                dialog.setPositiveButton("OK", null);
            }

            // Non-cancelable, so the dialog can only be closed with OK.
            dialog.setCancelable(false);
            AlertDialog dialogInstance = dialog.create();
            dialogInstance.show();
        }

    }
}
