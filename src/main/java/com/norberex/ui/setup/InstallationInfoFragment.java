/*
 * Shows and edits a boiler's installation details (site, building, address, city, state, zip,
 * boiler name and serial) and shows the device's DSN as read-only text. onViewCreated attaches one
 * shared TextWatcher to all eight entries, and makes them read-only unless the device status
 * reports hasNoGrant. onResumeSetup fills the entries from the primary store's InstallationInfo
 * while the updating flag is off, so those programmatic edits are not treated as user changes.
 * After that, each edit compares the form with the device view and activates or releases parameter
 * 405 in the store. onPauseSetup writes the form back to the store only when it is editable.
 */
package com.norberex.ui.setup;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import shared.lib.util.device.Analytics;
import app.boiler.info.BoilerInfo;
import common.scale.ScaleUtil;
import com.norberex.ayla.ShareManager;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.InstallationInfo;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class InstallationInfoFragment extends BaseSetupFragment {
    private TextView aylaSerial;
    private EditText siteNameEntry;
    private EditText buildingEntry;
    private EditText addressEntry;
    private EditText cityEntry;
    private EditText boilerNameEntry;
    private EditText boilerSerialEntry;
    private EditText stateEntry;
    private EditText zipEntry;
    /**
     * Off while onViewCreated and onResumeSetup fill the entries, so the watcher skips setText
     * calls made by code; onResumeSetup turns it on once the fields are filled.
     */
    private boolean updating;
    /**
     * Set once in onViewCreated; it decides both whether the entries are read-only and whether
     * onPauseSetup saves them.
     */
    private boolean editable;

    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Runs for every edit in any of the eight entries; without a device, or before
            // onResumeSetup finishes, it does nothing.
            if (device != null && updating) {
                AylaBoilerProperties copy = (AylaBoilerProperties) device.getView();
                ActiveIdSet store = getPrimaryStore();
                if (store == null) {
                    return;
                }
                // The arguments go in the order site, building, address, city, state, zip, boiler
                // name, serial, the same order onPauseSetup uses, so the two objects line up field
                // for field. Example: typing one letter into the city makes this differ from the
                // device's pack and activates 405; deleting it again makes them equal and releases
                // 405.
                InstallationInfo installationInfo =
                        new InstallationInfo(
                                ScaleUtil.getText(siteNameEntry),
                                ScaleUtil.getText(buildingEntry),
                                ScaleUtil.getText(addressEntry),
                                ScaleUtil.getText(cityEntry),
                                ScaleUtil.getText(stateEntry),
                                ScaleUtil.getText(zipEntry),
                                ScaleUtil.getText(boilerNameEntry),
                                ScaleUtil.getText(boilerSerialEntry));
                // 405 is the parameter id of the installation info
                if (!installationInfo.equals(copy.getCascadeStatusPack())) {
                    store.activate(405);
                } else {
                    store.release(405);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    @Override
    protected void onPauseSetup() {
        ActiveIdSet store = getPrimaryStore();
        // Without a store, or when the form was made read-only, nothing is written back.
        if (store != null && editable) {
            store.setInstallationInfo(
                    new InstallationInfo(
                            ScaleUtil.getText(siteNameEntry),
                            ScaleUtil.getText(buildingEntry),
                            ScaleUtil.getText(addressEntry),
                            ScaleUtil.getText(cityEntry),
                            ScaleUtil.getText(stateEntry),
                            ScaleUtil.getText(zipEntry),
                            ScaleUtil.getText(boilerNameEntry),
                            ScaleUtil.getText(boilerSerialEntry)));
        }
    }

    @Override
    protected void onResumeSetup() {
        // Cleared first so the setText calls below do not reach the watcher's compare-and-mark
        // step.
        updating = false;
        BoilerInfo info = device == null ? null : device.getProvider();
        if (info != null) {
            aylaSerial.setText(info.getDsn());
        }
        ActiveIdSet store = getPrimaryStore();
        InstallationInfo info1 = store == null ? null : store.getInstallationInfo();
        // With no stored info, the entries keep whatever text they already hold.
        if (info1 != null) {
            boilerNameEntry.setText(info1.getBoilerName());
            boilerSerialEntry.setText(info1.getSerialNumber());
            siteNameEntry.setText(info1.getSiteName());
            buildingEntry.setText(info1.getBuildingName());
            addressEntry.setText(info1.getAddress());
            cityEntry.setText(info1.getCity());
            stateEntry.setText(info1.getState());
            zipEntry.setText(info1.getZipCode());
        }
        updating = true;
    }

    @Override
    public String toString() {
        return Strings.getString(R.string.setup_installation_info_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_installation_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Analytics.getInstance().trackScreen(getActivity(), "Setup Installation Info", InstallationInfoFragment.class);
        updating = false;

        aylaSerial = view.findViewById(R.id.aylaSerial);
        siteNameEntry = view.findViewById(R.id.siteNameEntry);
        addressEntry = view.findViewById(R.id.addressEntry);
        buildingEntry = view.findViewById(R.id.buildingEntry);
        cityEntry = view.findViewById(R.id.cityEntry);
        boilerNameEntry = view.findViewById(R.id.boilerNameEntry);
        boilerSerialEntry = view.findViewById(R.id.boilerSerialEntry);
        stateEntry = view.findViewById(R.id.stateEntry);
        zipEntry = view.findViewById(R.id.zipEntry);

        siteNameEntry.addTextChangedListener(textWatcher);
        addressEntry.addTextChangedListener(textWatcher);
        buildingEntry.addTextChangedListener(textWatcher);
        cityEntry.addTextChangedListener(textWatcher);
        boilerNameEntry.addTextChangedListener(textWatcher);
        boilerSerialEntry.addTextChangedListener(textWatcher);
        stateEntry.addTextChangedListener(textWatcher);
        zipEntry.addTextChangedListener(textWatcher);

        // Editing is allowed only when a device is present and its status, cast to ShareManager,
        // reports hasNoGrant; with no device the form is read-only.
        this.editable = device != null && ((ShareManager) device.getStatus()).hasNoGrant();
        if (!editable) {

            // For each entry, TYPE_NULL together with setFocusable(false) leaves the field
            // display-only, while the shared watcher stays attached.
            boilerNameEntry.setInputType(InputType.TYPE_NULL);
            boilerNameEntry.setFocusable(false);

            boilerSerialEntry.setInputType(InputType.TYPE_NULL);
            boilerSerialEntry.setFocusable(false);

            siteNameEntry.setInputType(InputType.TYPE_NULL);
            siteNameEntry.setFocusable(false);

            buildingEntry.setInputType(InputType.TYPE_NULL);
            buildingEntry.setFocusable(false);

            addressEntry.setInputType(InputType.TYPE_NULL);
            addressEntry.setFocusable(false);

            cityEntry.setInputType(InputType.TYPE_NULL);
            cityEntry.setFocusable(false);

            stateEntry.setInputType(InputType.TYPE_NULL);
            stateEntry.setFocusable(false);

            zipEntry.setInputType(InputType.TYPE_NULL);
            zipEntry.setFocusable(false);
        }
    }
}
