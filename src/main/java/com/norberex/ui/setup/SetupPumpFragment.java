/*
 * Sets up the boiler and system pumps with five seekbars for pump delays, anti-seize times and the
 * delta T setpoint. Two radio groups choose the system pump type (none, fixed or variable speed)
 * and its demand (call for heat or always on). onViewCreated must run first: it binds the widgets,
 * hides rows the device does not support, sizes each bar with getRangeFor by parameter id and
 * attaches the listeners. onResumeSetup copies the primary store's values into the widgets while
 * the shared updating flag is off; after that, each listener compares a widget with the device's
 * AylaBoilerProperties view and activates or releases that parameter id in the store. onPauseSetup
 * writes the widget values back into the store.
 */
package com.norberex.ui.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import shared.lib.util.device.Analytics;
import app.limits.RangeProvider;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.HeatCallMode;
import com.norberex.boiler.OperatingMode;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.TemperatureFormatter;
import com.norberex.ui.views.DecaSecondsSeekbar;
import com.norberex.ui.views.RangedSeekbar;
import com.norberex.ui.views.SecondsSeekbar;
import com.norberex.ui.views.TemperatureSeekbar;

public class SetupPumpFragment extends BaseSetupFragment {
    private Spinner pumpModeSpinner;
    private RadioGroup pumpTypeGroup;
    private RadioGroup pumpDemandGroup;
    /**
     * Shared by all three listeners: while it is false, widget changes made by setup code are
     * ignored. It stays false from onViewCreated until the end of onResumeSetup.
     */
    private boolean updating;
    private SecondsSeekbar boilerPumpDelayBar;
    private DecaSecondsSeekbar boilerPumpAntiSeizeBar;
    private SecondsSeekbar systemPumpDelayBar;
    private DecaSecondsSeekbar systemPumpAntiSeizeBar;
    private TemperatureSeekbar deltaTSeekbar;

    /**
     * These tables hold the system pump type and demand radio groups; onViewCreated makes each one
     * visible only when the device status supports the matching parameter.
     */
    private TableLayout pumpTypeTable;
    private TableLayout pumpDemandTable;
    private RadioButton fixedSpeedButton;
    private RadioButton noneButton;
    private RadioButton callForHeatButton;
    private RadioButton alwaysOnButton;
    private RadioButton variableSpeedButton;

    // parameter ids: 134 boiler pump delay, 130 boiler pump anti-seize, 137 system pump delay,
    // 133 system pump anti-seize, 142 delta T setpoint
    private final RangedSeekbar.ValueListener seekbarListener = new RangedSeekbar.ValueListener() {
        // Both fields are refilled at the start of each callback, so they hold the latest device
        // view and store and carry no state between calls.
        private Disposable boilerView;

        private ActiveIdSet store;

        @Override
        public void onValueChanged(RangedSeekbar seekbar, int value) {
            if (device != null && updating) {
                boilerView = device.getView();
                store = getPrimaryStore();
                // The seekbar is matched against each bar field in turn, and a seekbar that is
                // none of the five is ignored. In each branch, a value that differs from the
                // device's activates the id and an equal one releases it, so dragging a bar away
                // and then back to the device's value leaves the id released.
                if (seekbar.equals(boilerPumpDelayBar)) {
                    if (!boilerPumpDelayBar.getValue().equals(((AylaBoilerProperties) boilerView).getPumpDelayBoiler())) {
                        store.activate(134);
                    } else {
                        store.release(134);
                    }
                } else if (seekbar.equals(boilerPumpAntiSeizeBar)) {
                    if (!boilerPumpAntiSeizeBar.getValue().equals(((AylaBoilerProperties) boilerView).getPumpAntiSeizeBoiler())) {
                        store.activate(130);
                    } else {
                        store.release(130);
                    }
                } else if (seekbar.equals(systemPumpDelayBar)) {
                    if (!systemPumpDelayBar.getValue().equals(((AylaBoilerProperties) boilerView).getPumpDelaySystem())) {
                        store.activate(137);
                    } else {
                        store.release(137);
                    }
                } else if (seekbar.equals(systemPumpAntiSeizeBar)) {
                    if (!systemPumpAntiSeizeBar.getValue().equals(((AylaBoilerProperties) boilerView).getPumpAntiSeizeSystem())) {
                        store.activate(133);
                    } else {
                        store.release(133);
                    }
                } else if (seekbar.equals(deltaTSeekbar)) {
                    if (!deltaTSeekbar.getValue().equals(((AylaBoilerProperties) boilerView).getPumpSetpointBoiler())) {
                        store.activate(142);
                    } else {
                        store.release(142);
                    }
                }
            }
        }
    };

    private final AdapterView.OnItemSelectedListener pumpModeListener = new AdapterView.OnItemSelectedListener() {
        private Disposable boilerView;

        private ActiveIdSet store;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (device != null && updating) {
                boilerView = device.getView();
                store = getPrimaryStore();
                if (store == null) {
                    throw null;
                }
                // Positions 0, 1 and 2 map to Off, OnCallForHeat and VariableCallForHeat; any
                // other position leaves workingMode null.
                int pos = pumpModeSpinner.getSelectedItemPosition();
                HeatCallMode workingMode = null;

                switch (pos) {
                    case 0:
                        workingMode = HeatCallMode.Off;
                        break;
                    case 1:
                        workingMode = HeatCallMode.OnCallForHeat;
                        break;
                    case 2:
                        workingMode = HeatCallMode.VariableCallForHeat;
                        break;
                }
                // 187 is the boiler pump mode parameter id
                if ((AylaBoilerProperties) boilerView == null) {
                    throw null;
                } else if (workingMode != null) {
                    store.activate(187);
                } else {
                    store.release(187);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private final RadioGroup.OnCheckedChangeListener pumpTypeListener = new RadioGroup.OnCheckedChangeListener() {
        private Disposable boilerView;
        private ActiveIdSet store;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The demand buttons are enabled only while a pump type other than None is chosen.
            // Because this listener also serves the demand group, a demand id matches neither
            // branch and leaves the enabled state as it is.
            if (checkedId == R.id.radio_pumpType_None) {
                callForHeatButton.setEnabled(false);
                alwaysOnButton.setEnabled(false);
            } else {
                if (checkedId == R.id.radio_pumpType_FixedSpeed || checkedId == R.id.radio_PumpType_VariableSpeed) {
                    callForHeatButton.setEnabled(true);
                    alwaysOnButton.setEnabled(true);
                }
            }

            if (device != null && updating) {
                store = getPrimaryStore();
                boilerView = device.getView();

                // The system pump mode is built from both groups. None gives ALWAYS_OFF. Fixed
                // speed gives CALL_FOR_HEAT when call for heat is checked and ALWAYS_ON otherwise;
                // variable speed gives CALL_FOR_HEAT_VARIABLE or ALWAYS_ON_VARIABLE the same way.
                // With no type checked, the mode stays null. Example: variable speed with always
                // on yields ALWAYS_ON_VARIABLE.
                OperatingMode mode = null;
                if (noneButton != null && noneButton.isChecked()) {
                    mode = OperatingMode.ALWAYS_OFF;
                } else if (fixedSpeedButton != null && fixedSpeedButton.isChecked()) {
                    if (callForHeatButton != null) {
                        if (callForHeatButton.isChecked()) {
                            mode = OperatingMode.CALL_FOR_HEAT;
                        } else {
                            mode = OperatingMode.ALWAYS_ON;
                        }
                    }
                } else if (variableSpeedButton != null && variableSpeedButton.isChecked()) {
                    if (callForHeatButton != null) {
                        if (callForHeatButton.isChecked()) {
                            mode = OperatingMode.CALL_FOR_HEAT_VARIABLE;
                        } else {
                            mode = OperatingMode.ALWAYS_ON_VARIABLE;
                        }
                    }
                }
                // 140 is the system pump mode parameter id
                if (mode != ((AylaBoilerProperties) boilerView).getPumpModeSystem()) {
                    store.activate(140);
                } else {
                    store.release(140);
                }
            }
        }
    };

    @Override
    protected void onPauseSetup() {
        // When a store exists, all five bar values are saved, along with the system pump mode
        // derived from the radio groups by the same rules as pumpTypeListener; a null mode is
        // stored when no pump type is checked.
        ActiveIdSet store = getPrimaryStore();
        if (store != null) {
            store.setPumpDelayBoiler(boilerPumpDelayBar.getValue());
            store.setPumpAntiSeizeBoiler(boilerPumpAntiSeizeBar.getValue());
            store.setPumpDelaySystem(systemPumpDelayBar.getValue());
            store.setPumpAntiSeizeSystem(systemPumpAntiSeizeBar.getValue());
            store.setPumpSetpointBoiler(deltaTSeekbar.getValue());
            OperatingMode mode = null;
            if (noneButton != null && noneButton.isChecked()) {
                mode = OperatingMode.ALWAYS_OFF;
            } else if (fixedSpeedButton != null && fixedSpeedButton.isChecked()) {
                if (callForHeatButton != null) {
                    if (callForHeatButton.isChecked()) {
                        mode = OperatingMode.CALL_FOR_HEAT;
                    } else {
                        mode = OperatingMode.ALWAYS_ON;
                    }
                }
            } else {
                if (variableSpeedButton != null && variableSpeedButton.isChecked()) {
                    if (callForHeatButton != null) {
                        if (callForHeatButton.isChecked()) {
                            mode = OperatingMode.CALL_FOR_HEAT_VARIABLE;
                        } else {
                            mode = OperatingMode.ALWAYS_ON_VARIABLE;
                        }
                    }
                }
            }

            store.setPumpModeSystem(mode);
            HeatCallMode workingMode = null;
            if (pumpModeSpinner != null) {
                switch (pumpModeSpinner.getSelectedItemPosition()) {
                    case 0:
                        workingMode = HeatCallMode.Off;
                        break;
                    case 1:
                        workingMode = HeatCallMode.OnCallForHeat;
                        break;
                    case 2:
                        workingMode = HeatCallMode.VariableCallForHeat;
                        break;
                }
            }
        }
    }

    @Override
    protected void onResumeSetup() {
        updating = false;
        ActiveIdSet store = getPrimaryStore();
        // True only when a device with a known boiler type supports ALL_SYSTEM_PUMP_MODES; it
        // decides whether variable speed and none can be shown as stored.
        boolean advancedSystemPump = device != null &&
                device.getBoilerType() != null &&
                device.getBoilerType().supports(BoilerParameter.ALL_SYSTEM_PUMP_MODES);
        if (store != null) {
            // Each value is applied only when present, so a missing one leaves the bar at its
            // current position.
            if (store.getPumpDelayBoiler() != null)
                boilerPumpDelayBar.setValue(store.getPumpDelayBoiler().intValue());
            if (store.getPumpAntiSeizeBoiler() != null)
                boilerPumpAntiSeizeBar.setValue(store.getPumpAntiSeizeBoiler());
            if (store.getPumpDelaySystem() != null)
                systemPumpDelayBar.setValue(store.getPumpDelaySystem().intValue());
            if (store.getPumpAntiSeizeSystem() != null)
                systemPumpAntiSeizeBar.setValue(store.getPumpAntiSeizeSystem());
            if (store.getPumpSetpointBoiler() != null)
                deltaTSeekbar.setValue(store.getPumpSetpointBoiler().intValue());

            if (store.getPumpModeSystem() != null) {
                // Maps the stored mode back onto the two groups. Without advanced support,
                // variable modes show as fixed speed with the same demand, and ALWAYS_OFF shows as
                // fixed speed with call for heat. Example: ALWAYS_ON_VARIABLE on a non-advanced
                // boiler checks fixed speed and always on, which pumpTypeListener and onPauseSetup
                // then read as ALWAYS_ON.
                switch (store.getPumpModeSystem()) {
                    case CALL_FOR_HEAT_VARIABLE:
                        if (advancedSystemPump) {
                            pumpTypeGroup.check(R.id.radio_PumpType_VariableSpeed);
                        } else {
                            pumpTypeGroup.check(R.id.radio_pumpType_FixedSpeed);
                        }
                        pumpDemandGroup.check(R.id.radio_pumpDemand_CallForHeat);
                        break;
                    case CALL_FOR_HEAT:
                        pumpTypeGroup.check(R.id.radio_pumpType_FixedSpeed);
                        pumpDemandGroup.check(R.id.radio_pumpDemand_CallForHeat);
                        break;
                    case ALWAYS_ON:
                        pumpTypeGroup.check(R.id.radio_pumpType_FixedSpeed);
                        pumpDemandGroup.check(R.id.radio_pumpDemand_AlwaysOn);
                        break;
                    case ALWAYS_ON_VARIABLE:
                        if (advancedSystemPump) {
                            pumpTypeGroup.check(R.id.radio_PumpType_VariableSpeed);
                        } else {
                            pumpTypeGroup.check(R.id.radio_pumpType_FixedSpeed);
                        }
                        pumpDemandGroup.check(R.id.radio_pumpDemand_AlwaysOn);
                        break;
                    case ALWAYS_OFF:
                        // Only the type group is set here; the demand buttons are disabled and
                        // their checked state is left unchanged.
                        if (advancedSystemPump) {
                            pumpTypeGroup.check(R.id.radio_pumpType_None);
                            callForHeatButton.setEnabled(false);
                            alwaysOnButton.setEnabled(false);
                        } else {
                            pumpTypeGroup.check(R.id.radio_pumpType_FixedSpeed);
                            pumpDemandGroup.check(R.id.radio_pumpDemand_CallForHeat);
                        }
                        break;
                }
            }
        }
        // Turned on last, so any listener calls triggered by the check and setValue calls above
        // were ignored.
        updating = true;
    }

    @Override
    public String toString() {
        return Strings.getString(R.string.setup_pump_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_pump_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Analytics.getInstance().trackScreen(getActivity(), "Setup Pump", SetupPumpFragment.class);

        // Kept off through the range setup and listener wiring below, until onResumeSetup
        // finishes.
        updating = false;

        TemperatureFormatter formatter = Analytics.getInstance().getTemperatureFormatter();
        boilerPumpDelayBar = view.findViewById(R.id.boilerPumpDelay);
        boilerPumpAntiSeizeBar = view.findViewById(R.id.boilerPumpAntiSeizeTime);
        systemPumpDelayBar = view.findViewById(R.id.systemPumpDelay);
        systemPumpAntiSeizeBar = view.findViewById(R.id.systemPumpAntiSeizeTime);
        deltaTSeekbar = view.findViewById(R.id.deltaTSetpoint);
        pumpModeSpinner = view.findViewById(R.id.boilerPumpMode);
        pumpTypeGroup = view.findViewById(R.id.radio_groupSystemPumpType);
        pumpDemandGroup = view.findViewById(R.id.radio_groupSystemPumpDemand);
        noneButton = view.findViewById(R.id.radio_pumpType_None);
        fixedSpeedButton = view.findViewById(R.id.radio_pumpType_FixedSpeed);
        variableSpeedButton = view.findViewById(R.id.radio_PumpType_VariableSpeed);
        callForHeatButton = view.findViewById(R.id.radio_pumpDemand_CallForHeat);
        alwaysOnButton = view.findViewById(R.id.radio_pumpDemand_AlwaysOn);
        pumpTypeTable = view.findViewById(R.id.system_pump_type_table);
        pumpDemandTable = view.findViewById(R.id.system_pump_demand_table);

        TextView pumpModeTitle = view.findViewById(R.id.boilePumpModeTitle);

        // With a device present, the spinner and its title are hidden; INVISIBLE still keeps their
        // layout space.
        if (device != null) {
            this.pumpModeSpinner.setVisibility(View.INVISIBLE);
            pumpModeTitle.setVisibility(View.INVISIBLE);
        }

        if (this.getDeviceStatus().supports(BoilerParameter.ALL_SYSTEM_PUMP_MODES)) {
            pumpTypeTable.setVisibility(View.VISIBLE);
        }

        if (this.getDeviceStatus().supports(BoilerParameter.SYSTEM_PUMP_MODE)) {
            pumpDemandTable.setVisibility(View.VISIBLE);
        }

        // This listener only toggles the demand buttons; the later setOnCheckedChangeListener call
        // with pumpTypeListener replaces it on this group.
        pumpTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                if (checkedId == R.id.radio_pumpType_None) {
                    callForHeatButton.setEnabled(false);
                    alwaysOnButton.setEnabled(false);
                } else {
                    if (checkedId == R.id.radio_pumpType_FixedSpeed || checkedId == R.id.radio_PumpType_VariableSpeed) {
                        callForHeatButton.setEnabled(true);
                        alwaysOnButton.setEnabled(true);
                    }
                }
            }
        });

        // fixed speed only on non-advanced boilers
        if (device != null && device.getBoilerType() != null &&
                !device.getBoilerType().supports(BoilerParameter.ALL_SYSTEM_PUMP_MODES)) {
            // GONE removes the variable speed option and its space; without a device or a boiler
            // type, the option stays.
            variableSpeedButton.setVisibility(View.GONE);
        }

        // The boiler pump mode row is removed from the pumpSetupRows layout, and clearing the
        // field sends the pumpModeSpinner null checks below and in onPauseSetup down their null
        // path.
        this.pumpModeSpinner = null;
        LinearLayout pumpModeRow = view.findViewById(R.id.boilerPumpModeRow);
        ((LinearLayout) view.findViewById(R.id.pumpSetupRows)).removeView(pumpModeRow);

        // Delta T values use the app-wide temperature formatter from Analytics, and setDelta(true)
        // is set on this bar.
        deltaTSeekbar.setFormatter(formatter);
        deltaTSeekbar.setDelta(true);

        // Each bar's range comes from the parameter id it edits, matching the ids in
        // seekbarListener. setRange takes the minimum first.
        RangeProvider.Range boilerPumpDelayRange = getRangeFor(134);
        // Each bound is converted with intValue(), so a fractional bound is cut down to a whole
        // number; for example, 9.5 would become 9.
        boilerPumpDelayBar.setRange(boilerPumpDelayRange.getMin().intValue(), boilerPumpDelayRange.getMax().intValue());

        RangeProvider.Range boilerPumpAntiSeize = this.getRangeFor(130);
        boilerPumpAntiSeizeBar.setRange(boilerPumpAntiSeize.getMin().intValue(), boilerPumpAntiSeize.getMax().intValue());

        RangeProvider.Range systemPumpDelayRange = getRangeFor(137);
        systemPumpDelayBar.setRange(systemPumpDelayRange.getMin().intValue(), systemPumpDelayRange.getMax().intValue());

        RangeProvider.Range systemPumpAntiSeizeRange = getRangeFor(133);
        systemPumpAntiSeizeBar.setRange(systemPumpAntiSeizeRange.getMin().intValue(), systemPumpAntiSeizeRange.getMax().intValue());

        RangeProvider.Range deltaTSeekbarRange = getRangeFor(142);
        deltaTSeekbar.setRange(deltaTSeekbarRange.getMin().intValue(), deltaTSeekbarRange.getMax().intValue());

        // The same listener serves all five bars and tells them apart by comparing with the fields
        // above, so those fields must be assigned before any callback arrives.
        this.boilerPumpDelayBar.addSliderListener(seekbarListener);
        this.boilerPumpAntiSeizeBar.addSliderListener(seekbarListener);
        this.systemPumpDelayBar.addSliderListener(seekbarListener);
        this.systemPumpAntiSeizeBar.addSliderListener(seekbarListener);
        this.deltaTSeekbar.addSliderListener(seekbarListener);

        if (pumpModeSpinner != null) {
            pumpModeSpinner.setOnItemSelectedListener(pumpModeListener);
        }
        // Both groups share pumpTypeListener, so a change in either one recomputes the full mode
        // from both groups and updates parameter 140.
        pumpTypeGroup.setOnCheckedChangeListener(pumpTypeListener);
        pumpDemandGroup.setOnCheckedChangeListener(pumpTypeListener);
    }
}
