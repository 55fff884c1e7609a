package com.norberex.serf.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.aylanetworks.aylasdk.AylaSystemSettings.ServiceLocation;
import com.aylanetworks.aylasdk.AylaSystemSettings.ServiceType;
import com.aylanetworks.aylasdk.AylaUser;
import com.norberex.ayla.action.LogInAction;
import com.norberex.ayla.action.LogOutAction;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.serf.R;
import com.norberex.serf.core.SerfApplication;
import com.norberex.ui.Strings;
import shared.lib.util.device.Analytics;
import app.credentials.CredentialManager;
import app.credentials.Region;
import app.log.AppDialogs;
import common.scale.ScaleUtil;

/**
 * This is the login screen. It picks a region, reinitialises the Ayla SDK with that region's
 * credentials, and queues the login. On success it moves to device selection. While marked as
 * showing, it queues a logout whenever it pauses.
 */
public class LogInActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // handle touches of the UI
        if (v == createAccountButton) {
            // Clearing the flag stops onPause from queueing a logout when leaving for account
            // creation.
            isResumed = false;
            Intent intent = new Intent(this, CreateUserActivity.class);
            startActivity(intent);

        } else if (v == logInButton) {
            // start logging in
            createAccountButton.setEnabled(false);
            logInButton.setEnabled(false);
            demoButton.setEnabled(false);
            setLoading(true);

            // Update app credentials based on the selected region
            if (regionGroup.getCheckedRadioButtonId() == usButton.getId()) {
                region = Region.US;
            } else {
                region = Region.EU;
            }

            // The SDK must be reinitialised with the region's id, secret and location before the
            // login is queued. Otherwise the request would use the US settings set in onCreate.
            AylaSystemSettings systemSettings = AylaNetworks.sharedInstance().getSystemSettings();
            systemSettings.appId = CredentialManager.getClientId(region);
            systemSettings.appSecret = CredentialManager.getApiKey(region);
            systemSettings.serviceLocation = region == Region.EU ? ServiceLocation.Europe : ServiceLocation.USA;
            AylaNetworks.initialize(systemSettings);

            String username = ScaleUtil.getText(usernameField);
            String password = ScaleUtil.getText(passwordField);
            // Store the credentials based on the state
            if (CredentialManager.isPreferenceLoaded() && saveCheckBox.isChecked()) {
                CredentialManager.setCredentials(username, password, region);
            } else if (!CredentialManager.isPreferenceLoaded()) {
                // Set the preferences to the blank string since saving credentials did not succeed
                Toast.makeText(getApplicationContext(), R.string.activity_login_secure_prefs_error,
                        Toast.LENGTH_LONG).show();
                CredentialManager.setCredentials("", "", region);
            } else {
                CredentialManager.setCredentials(username, "", region);
            }

            LogInAction logInAction = new LogInAction(username, password, new LoginCallback());
            sessionManager.enqueue(logInAction);

        } else if (v == demoButton) {
            // isResumed stays true here, so the pause caused by this navigation queues a logout.
            Analytics.getInstance().trackScreen(this, "Demo Mode", LogInActivity.class);
            final Intent intent = new Intent(LogInActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else if (v == forgotPasswordButton) {
            isResumed = false;
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            intent.putExtra("emailAddress", usernameField.getText().toString());
            // The same rule as the login path applies: anything but US is sent as EU.
            intent.putExtra("region", regionGroup.getCheckedRadioButtonId() == usButton.getId() ? Region.US : Region.EU);
            startActivity(intent);
        }
    }

    private ProgressBar progressBar;

    // the EditText views
    private EditText usernameField;
    private EditText passwordField;
    // the checkbox for "keep me signed in"
    private CheckBox saveCheckBox;
    // the login button
    private Button logInButton;
    // the sign up button
    private TextView createAccountButton;
    // the demonstration mode button
    private TextView demoButton;
    // forgot password button
    private TextView forgotPasswordButton;

    // Radio buttons to switch the region
    private RadioButton usButton;
    private RadioButton euButton;
    private RadioGroup regionGroup;

    // Below is used to track the taps on the logo and the checkbox that switch servers
    private TextView versionLabel;
    /**
     * Taps are counted without a limit until onResume or a completed server switch resets them.
     */
    private int logoTapCount;
    private int secretTapCount;

    // This text watcher makes sure that in order to stay enabled, the
    // "Log In" button requires both the username and password fields to
    // have values.
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Both fields are read instead of s because one watcher serves both fields.
            int username_len = usernameField.getText().length();
            int password_len = passwordField.getText().length();
            logInButton.setEnabled((username_len > 0) && (password_len > 0));
        }
    };

    // helper functions
    private ActionQueue sessionManager; // Session Manager we get this so we can log in
    private AppDialogs dialogHelper;

    // and a boolean to detect if the screen is paused or resumed
    private boolean isResumed; // to check if we're showing or not
    private boolean loading; // used to persist if we're performing a login task

    private Region region;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // set the content view of application
        setContentView(R.layout.activity_login);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }


        // retrieve all views
        usernameField = (EditText) findViewById(R.id.usernameEntry);
        passwordField = (EditText) findViewById(R.id.passwordEntry);
        saveCheckBox = (CheckBox) findViewById(R.id.saveCheck);
        createAccountButton = (TextView) findViewById(R.id.createAccountButton);
        logInButton = (Button) findViewById(R.id.logInButton);
        demoButton = (TextView) findViewById(R.id.demoButton);
        forgotPasswordButton = (TextView) findViewById(R.id.forgotPasswordButton);
        versionLabel = (TextView) findViewById(R.id.version);
        progressBar = (ProgressBar) findViewById(R.id.loginProgressBar);

        // Buttons and grouping for sending the user to the right region
        usButton = (RadioButton) findViewById(R.id.regionButtonUS);
        euButton = (RadioButton) findViewById(R.id.regionButtonEU);
        regionGroup = (RadioGroup) findViewById(R.id.regionGroup);

        // On a new instance loading is false, so this puts the button text and progress bar into
        // the idle state.
        setLoading(loading);

        // set the TextWatchers for the text entry fields
        usernameField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);

        // set OnClickListeners for the buttons
        createAccountButton.setOnClickListener(this);
        logInButton.setOnClickListener(this);
        demoButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);

        sessionManager = ActionQueue.getInstance();
        dialogHelper = new AppDialogs(this);

        // Initialize our instance of the Ayla Android SDK
        AylaSystemSettings systemSettings = new AylaSystemSettings();
        systemSettings.appId = CredentialManager.getClientId(Region.US);
        systemSettings.appSecret = CredentialManager.getApiKey(Region.US);
        systemSettings.context = this;
        systemSettings.serviceLocation = ServiceLocation.USA;
        systemSettings.serviceType = ServiceType.Field;
        systemSettings.allowDSS = false;
        systemSettings.allowOfflineUse = false;
        systemSettings.defaultNetworkTimeoutMs = 20000; // 20 seconds
        AylaNetworks.initialize(systemSettings);

        // This overrides the serviceType set above with Field or Development, based on the static
        // Analytics.useFieldServer, which outlives this screen.
        applyServiceType();


        // Ten taps on the logo, then two on the checkbox, switch between the field and debug servers
        findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoTapCount++;
            }
        });
        saveCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checkbox taps count only after ten logo taps; the checkbox still toggles
                // normally. The taps need not be consecutive. Both counters reset on a switch, so
                // the next switch again needs ten plus two.
                if (logoTapCount >= 10) {
                    secretTapCount++;
                    if (secretTapCount >= 2) {
                        secretTapCount = 0;
                        logoTapCount = 0;
                        Analytics.useFieldServer = !Analytics.useFieldServer;
                        applyServiceType();
                        refreshVersionLabel();
                        if (Analytics.useFieldServer) {
                            Toast.makeText(LogInActivity.this, "Switched to field server", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(LogInActivity.this, "Switched to debug server", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paths that clear isResumed (create account, forgot password, successful login) skip this
        // logout.
        if (isResumed) {
            LogOutAction action = new LogOutAction(null);
            sessionManager.enqueue(action);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().trackScreen(this, "Log In", LogInActivity.class);
        refreshVersionLabel();

        logoTapCount = 0;
        secretTapCount = 0;

        // reset views
        usernameField.setText(CredentialManager.getUsername());
        String password = CredentialManager.getPassword();
        passwordField.setText(password);
        // The checkbox state is derived from whether a non-empty password was saved.
        saveCheckBox.setChecked(password != null && !password.isEmpty());
        // Region values other than US and EU leave the group's current selection unchanged.
        switch (CredentialManager.getRegion()) {
            case US:
                regionGroup.check(usButton.getId());
                break;

            case EU:
                regionGroup.check(euButton.getId());
                break;
        }



        // determine where focus gets moved initially
        if (usernameField.getText().length() == 0) {
            usernameField.requestFocus();
            usernameField.setSelection(usernameField.getText().length());
        } else {
            passwordField.requestFocus();
            passwordField.setSelection(passwordField.getText().length());

        }

        // enable the CreateAccount, demo mode and forgot password buttons.
        createAccountButton.setEnabled(true);
        demoButton.setEnabled(true);
        forgotPasswordButton.setEnabled(true);

        // set our "isResumed" flag to true. We'll set it back to false
        // if we navigate away from this screen for some reason
        this.isResumed = true;
    }

    // callback class after LogInAction is complete
    private class LoginCallback implements LogInAction.LogInCallback {
        @Override
        public void onComplete(ErrorCode result, AylaUser user) {
            // log the result, then act on it
            Bundle params = new Bundle();
            params.putString("method", "password");
            // Success is logged as 1 or 0.
            params.putLong("success", result == ErrorCode.SUCCESS ? 1 : 0);
            Analytics.getInstance().logEvent("login", params);

            if (result == ErrorCode.SUCCESS) {
                // success: save the user data
                SerfApplication.currentUser = user;

                // dismiss any alerts and move on to the device selection
                dialogHelper.dismissAlertDialog();
                dialogHelper.dismissProgressDialog();
                // Clearing the flag stops the pause caused by this navigation from logging the new
                // session out.
                isResumed = false;

                Intent intent = new Intent(LogInActivity.this,
                        SelectDeviceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

            } else {
                // login failure
                // enable top-level buttons
                createAccountButton.setEnabled(true);
                demoButton.setEnabled(true);
                forgotPasswordButton.setEnabled(true);

                // Check if the boxes are empty to set the enabled state
                int username_len = usernameField.getText().length();
                int password_len = passwordField.getText().length();
                logInButton.setEnabled((username_len > 0) && (password_len > 0));

                // dismiss dialogs
                dialogHelper.dismissAlertDialog();
                dialogHelper.dismissProgressDialog();
                setLoading(false);


                // results are told apart by their position in ErrorCode
                switch (result.ordinal()) {
                    case 0:
                    case 1:
                        break;

                    case 2:
                        dialogHelper.showAlert(null, Strings.getString(R.string.activity_login_permissions_error), null);
                        break;

                    // failed to login possibly due network not being available
                    case 3:
                    case 4:
                        dialogHelper.showAlert(
                                Strings.getString(R.string.activity_login_error_title),
                                Strings.getString(R.string.activity_login_connect_error), null);
                        break;

                    case 7:
                        dialogHelper.showAlert(
                                Strings.getString(R.string.activity_login_error_title),
                                Strings.getString(R.string.activity_login_server_error), null);
                        break;

                    default:
                        dialogHelper.showAlert(
                                Strings.getString(R.string.activity_login_error_title),
                                Strings.getString(R.string.activity_login_other_error), null);
                }
            }
        }
    }

    /**
     * Sets the UI as loading / not loading
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            logInButton.setText(R.string.activity_login_logging_in);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            logInButton.setText(R.string.activity_login_login);
        }
    }


    /**
     * Any exception during the lookup or formatting leaves the label as it was.
     */
    private void refreshVersionLabel() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            versionName = String.format(Strings.getString(R.string.activity_login_version_fmt), versionName);

            // The suffix is added after formatting, so the format string never sees it.
            if (Analytics.useFieldServer == false) {
                    versionName += " Dev Server";
            }
            versionLabel.setText(versionName);
        } catch (Exception e) {
        }
    }


    /**
     * This changes only serviceType on the current shared settings and reinitialises, keeping the
     * app id, secret and location from the latest initialisation.
     */
    private void applyServiceType() {
        AylaSystemSettings settings = AylaNetworks.sharedInstance().getSystemSettings();
        settings.serviceType = Analytics.useFieldServer ? ServiceType.Field : ServiceType.Development;
        AylaNetworks.initialize(settings);
    }
}
