/*
 * Collects a cloud QR code, a device serial barcode and site details, typed in or scanned through
 * the ZXing IntentIntegrator, and registers the device with DeviceRegistrar. The register button
 * validates the fields and shows the EULA from assets. registerDevice is passed as that dialog's
 * callback; it validates again, shows progress and starts registration. RegistrationResultHandler
 * gets the outcome, closes the progress dialog and offers to clear the scan fields or return to
 * device selection. Cancel and back both open SelectDeviceActivity in a fresh task.
 */
package com.norberex.serf.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.boiler.info.DeviceRegistrar;
import app.log.AppDialogs;
import shared.lib.util.device.Analytics;
import common.scale.ScaleUtil;

import com.norberex.boiler.InstallationInfo;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows boiler and site details for cloud device registration.
 */
public class RegisterDeviceActivity extends Activity implements View.OnClickListener {

    /**
     * validate requires the QR code, barcode, site name, city and state to be non-empty. Address,
     * building, name and zip may be empty.
     */
    EditText qrCodeEntry;
    EditText barcodeEntry;
    EditText siteNameEntry;
    EditText addressEntry;
    EditText buildingEntry;
    EditText cityEntry;
    EditText nameEntry;
    EditText stateEntry;
    EditText zipEntry;

    private Button scanQrButton;
    private Button scanBarcodeButton;
    private TextView cancelButton;
    private Button registerButton;
    private ImageButton backButton;

    /**
     * Holds the registrar while a registration is in flight; the result handler sets it back to
     * null.
     */
    DeviceRegistrar registration;
    AppDialogs dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_device);

        // Hide the action bar.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Analytics.getInstance().trackScreen(this, "Register Device", RegisterDeviceActivity.class);

        qrCodeEntry = (EditText) findViewById(R.id.qrCodeEntry);
        barcodeEntry = (EditText) findViewById(R.id.barcodeEntry);
        siteNameEntry = (EditText) findViewById(R.id.siteNameEntry);
        addressEntry = (EditText) findViewById(R.id.addressEntry);
        buildingEntry = (EditText) findViewById(R.id.buildingEntry);
        cityEntry = (EditText) findViewById(R.id.cityEntry);
        nameEntry = (EditText) findViewById(R.id.nameEntry);
        stateEntry = (EditText) findViewById(R.id.stateEntry);
        zipEntry = (EditText) findViewById(R.id.zipEntry);

        scanQrButton = (Button) findViewById(R.id.scanQrButton);
        scanBarcodeButton = (Button) findViewById(R.id.scanBarcodeButton);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        registerButton = (Button) findViewById(R.id.registerButton);
        backButton = (ImageButton) findViewById(R.id.backButton);

        scanQrButton.setOnClickListener(this);
        scanBarcodeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        dialogHelper = new AppDialogs(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        String contents = IntentIntegrator.parseActivityResult(resultCode, intent).getContents();
        if ((requestCode == 1 || requestCode == 2) && contents != null) {

            // Store the contents of the QR code or barcode.
            if (requestCode == 1) {
                qrCodeEntry.setText(contents);
            } else if (requestCode == 2) {
                barcodeEntry.setText(contents);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {

        // This activity listens to all five buttons, so the clicked view is matched by identity.
        if (v == scanQrButton) {
            // This button scans a QR code.
            IntentIntegrator integrator = new IntentIntegrator(RegisterDeviceActivity.this);
            integrator.setRequestCode(1);
            // The QR scan accepts only QR_CODE, while the barcode scan below accepts the
            // one-dimensional formats. Both scans turn the beep off and keep the barcode image.
            integrator.setDesiredBarcodeFormats(new String[] { "QR_CODE" });
            integrator.setPrompt("Scan cloud QR code");
            integrator.setBeepEnabled(false);
            integrator.setBarcodeImageEnabled(true);
            integrator.initiateScan();

        } else if (v == scanBarcodeButton) {
            // This button scans a barcode.
            IntentIntegrator integrator = new IntentIntegrator(RegisterDeviceActivity.this);
            integrator.setRequestCode(2);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setPrompt("Scan device serial barcode");
            integrator.setBeepEnabled(false);
            integrator.setBarcodeImageEnabled(true);
            integrator.initiateScan();
        } else if (v == cancelButton || v == backButton) {
            // This button cancels the dialog.
            dialogHelper.dismissAlertDialog();
            dialogHelper.dismissProgressDialog();

            Intent intent = new Intent(RegisterDeviceActivity.this, SelectDeviceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else if (v == registerButton) {
            // This button registers the boiler once the EULA is accepted.
            if (validate()) {

                // Starts as an empty array, so if opening or reading the asset throws, the dialog
                // shows no EULA text instead of failing.
                byte[] myBytes = new byte[0];
                try {
                    InputStream inputStream = getAssets().open("EULA.html");
                    int size = inputStream.available();
                    myBytes = new byte[size];
                    inputStream.read(myBytes);
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Spanned spanEulaText = Html.fromHtml(new String(myBytes));

                // registerDevice is passed as the dialog's callback, so nothing is sent to the
                // registrar until the user answers it.
                dialogHelper.showSpannedAlert(Strings.getString(R.string.activity_registerdevice_eula_title),
                        spanEulaText,
                        Strings.getString(R.string.activity_registerdevice_eula_no),
                        Strings.getString(R.string.activity_registerdevice_eula_yes),
                        () -> registerDevice());
            }
        }
    }

    private void registerDevice() {
        // Checks the fields again right before sending; on failure it shows the validation alert
        // and sends nothing.
        if (validate()) {
            dialogHelper.showProgress(Strings.getString(R.string.activity_devreg_registering_title),
                    Strings.getString(R.string.activity_devreg_registering_text));
            // Argument order is site, building, address, city, state, zip, name, barcode, which
            // differs from the field declaration order. The QR text goes to the registrar
            // separately.
            InstallationInfo siteInfo = new InstallationInfo(getText(siteNameEntry), getText(buildingEntry), getText(addressEntry),
                    getText(cityEntry), getText(stateEntry), getText(zipEntry), getText(nameEntry),
                    getText(barcodeEntry));
            Analytics.getInstance().logEvent("Register Device Attempted");
            registration = new DeviceRegistrar(getText(qrCodeEntry), siteInfo);
            registration.register(new RegistrationResultHandler());
        }
    }

    /**
     * Checks run in a fixed order and stop at the first empty field, so only one message shows.
     * For example, with both QR and city empty, only the QR message appears. Emptiness means a
     * zero-length result from ScaleUtil.getText.
     */
    final boolean validate() {

        String qrText = getText(qrCodeEntry);
        String barcodeText = getText(barcodeEntry);
        String siteText = getText(siteNameEntry);
        String cityText = getText(cityEntry);
        String stateText = getText(stateEntry);

        // Check that the QR code is valid.
        if (qrText.length() == 0) {
            showValidationError(Strings.getString(R.string.activity_devreg_invalid_qr));
            return false;
        }

        // Check that the barcode is valid.
        if (barcodeText.length() == 0) {
            showValidationError(Strings.getString(R.string.activity_devreg_invalid_barcode));
            return false;
        }

        // Check that the site name is valid.
        if (siteText.length() == 0) {
            showValidationError(Strings.getString(R.string.activity_devreg_invalid_site));
            return false;
        }

        // Check that the city is valid.
        if (cityText.length() == 0) {
            showValidationError(Strings.getString(R.string.activity_devreg_invalid_city));
            return false;
        }

       // Check that the state is valid.
        if (stateText.length() == 0) {
            showValidationError(Strings.getString(R.string.activity_devreg_invalid_state));
            return false;
        }

        return true;
    }

    private void showValidationError(String message) {
        // Closes any progress dialog first so it does not stay behind the validation alert.
        dialogHelper.dismissProgressDialog();
        dialogHelper.showAlert(Strings.getString(R.string.activity_devreg_invalid_title), message, null);
    }

    private String getText(EditText textView) { return ScaleUtil.getText(textView); }

    /**
     * Called by RegisterDeviceRefresher. The screen has no Wi-Fi step, so there is nothing to refresh.
     */
    void refreshWifiSsid() { }

    /**
     * Both runnables are built once per handler. clearFields empties only the QR, barcode and name
     * fields, so the site details stay filled for the next device.
     */
    private class RegistrationResultHandler implements DeviceRegistrar.RegistrationCallback {

        private Runnable goToDevices = new Runnable() {
            @Override
            public void run() {
                // Return to the devices screen.
                dialogHelper.dismissAlertDialog();
                dialogHelper.dismissProgressDialog();

                Intent intent = new Intent(RegisterDeviceActivity.this, SelectDeviceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        };

        private Runnable clearFields = new Runnable() {
            @Override
            public void run() {
                // Clear the registration fields.
                qrCodeEntry.setText("");
                barcodeEntry.setText("");
                nameEntry.setText("");
            }
        };

        @Override
        public void onRegistrationResult(boolean success, boolean sentPreferences) {
            // On success, both outcomes close the progress dialog and show the same two choices:
            // clear the fields or go to the devices screen. On failure a plain alert with no
            // action appears and every field keeps its value for another try.
            if (success) {
                // Pushed preferences lead to the success dialog and a failed push to the
                // minor-error dialog; both offer the same two choices.
                if (sentPreferences) {
                    Analytics.getInstance().logEvent("Device Registered");
                    dialogHelper.dismissProgressDialog();
                    dialogHelper.showConfirmWithCancel(Strings.getString(R.string.activity_devreg_success_title),
                            Strings.getString(R.string.activity_devreg_success_text),
                            Strings.getString(R.string.activity_devreg_success_no_btn),
                            Strings.getString(R.string.activity_devreg_success_yes_btn),
                            clearFields,
                            goToDevices);

                } else {
                    // Registered, but with a minor error.
                    dialogHelper.dismissProgressDialog();

                    dialogHelper.showConfirmWithCancel(Strings.getString(R.string.activity_devreg_error_title),
                            Strings.getString(R.string.activity_devreg_minor_error_text),
                            Strings.getString(R.string.activity_devreg_success_no_btn),
                            Strings.getString(R.string.activity_devreg_success_yes_btn),
                            clearFields,
                            goToDevices);
                }
            } else {
                dialogHelper.dismissProgressDialog();
                dialogHelper.showAlert(Strings.getString(R.string.activity_devreg_error_title),
                        Strings.getString(R.string.activity_devreg_error_text),
                        null);
            }
            // Cleared on every path, so each new registration builds its own registrar.
            registration = null;
        }
    }
}
