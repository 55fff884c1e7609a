/*
 * Backs a boiler's rapid setup page, where the user picks a time zone, the temperature unit, the
 * outdoor reset graph's end points and the system pump mode. onViewCreated wires the views, shows
 * the sections the model supports and sets the graph ranges; onResumeSetup loads values from the
 * primary ActiveIdSet and the device view while ready is false. Once ready, slider and pump
 * listeners activate or release store ids by comparing the UI with the device, and onPauseSetup
 * writes the graph ends and pump mode back to the store. A zone pick goes straight to the
 * controller, and a minute-tick receiver, live between onResume and onPause, refreshes the clock.
 */
package com.norberex.ui.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.OperatingMode;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.ui.Strings;
import com.norberex.ui.views.MultiSlider2;
import com.norberex.ui.views.Thumb;
import com.norberex.serf.R;
import app.common.util.LimitUtil;
import shared.base.app.TemperatureUnit;
import shared.lib.util.device.Analytics;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Relies on inherited members it does not declare: device, getPrimaryStore(), getRangeFor(), and
 * the onEvents, onPauseSetup and onResumeSetup hooks it overrides.
 */
public class RapidSetupFragment extends BaseSetupFragment {

    /**
     * Spinner position last acted on. onItemSelected pushes a time zone to the controller only
     * when the reported position differs, so a selection that first stores its index here is not
     * sent back to the device.
     */
    private int selectedZoneIndex;
    private OutdoorResetGraph resetGraph;

    private Spinner timeZoneSpinner;
    private RadioButton fahrenheitButton;
    private RadioButton celsiusButton;
    private TextView dateTimeText;
    private RadioGroup pumpTypeGroup;
    private RadioGroup pumpDemandGroup;
    private RadioButton pumpNoneButton;
    private RadioButton fixedSpeedButton;
    private RadioButton variableSpeedButton;
    private RadioButton callForHeatButton;
    private RadioButton alwaysOnButton;
    private LinearLayout systemPumpLayout;
    private View beforePumpDivider;
    private View afterPumpDivider;
    private TableLayout systemPumpTypeTable;
    /**
     * Every time zone ID the runtime reports, built once in the constructor and sorted by raw UTC
     * offset; spinner positions index straight into this array.
     */
    private final ZoneEntry[] zones;
    /**
     * Zone ID to select in the spinner. It is saved from the spinner in onPauseSetup and replaced
     * in onResumeSetup by the boiler calendar's zone when the device reports one.
     */
    private String timeZoneId;

    /**
     * Gate for the slider and pump listeners: while false, callbacks caused by programmatic
     * updates in onResumeSetup or a unit switch do not activate or release store ids. It starts
     * false in onViewCreated and becomes true at the end of onResumeSetup or of a unit change.
     */
    private boolean ready;

    /**
     * Shows the boiler's own clock, using the phone's time and date format settings but the boiler
     * calendar's time zone, so a boiler set to another zone shows its local time. The isAdded
     * check keeps a call made while the fragment is detached from touching its views. No device
     * gives the empty-value string; a device with no calendar gives the unknown-time text.
     */
    private void updateTimeDisplay() {
        BoilerController dController = device;
        if (!isAdded()) {
            return;
        }

        if (dController != null) {

            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(Analytics.getAppContext());
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(Analytics.getAppContext());

            // Casts the controller's view to AylaBoilerProperties, as every device read on this
            // page does.
            Calendar cal = ((AylaBoilerProperties) dController.getView()).getCalendar();
            if (cal != null) {
                dateFormat.setTimeZone(cal.getTimeZone());
                timeFormat.setTimeZone(cal.getTimeZone());
                // Time first and date second, separated by four spaces.
                String str = String.format("%s    %s", timeFormat.format(cal.getTime()), dateFormat.format(cal.getTime()));
                dateTimeText.setText(str);
            } else {
                dateTimeText.setText(R.string.rapid_setup_unknown_time);
            }
        } else {
            dateTimeText.setText(Strings.getString(R.string.empty_value));
        }
    }

    /**
     * ACTION_TIME_TICK arrives once a minute and only at receivers registered at runtime, hence
     * the registration in onResume().
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                updateTimeDisplay();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the clock display every minute
        Activity context = getActivity();
        if (context != null) {
            context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    /**
     * Spinner item for one time zone: the label is the raw UTC offset followed by the ID, and
     * ordering uses the raw offset alone. getRawOffset excludes daylight saving, so the label
     * shows the standard offset.
     */
    private class ZoneEntry implements Comparable {
        private final String zoneId;
        private final String label;
        private final int rawOffset;

        ZoneEntry(TimeZone tz) {
            zoneId = tz.getID();

            // Compute display name
            String sign = "+";
            // Worked example: a raw offset of -18000000 ms flips to 18000000 with sign "-", giving
            // 18000 s, 300 min, 5 h and 0 min left over, so the label reads "(-05:00) " followed
            // by the ID; 19800000 ms gives 5 h 30 min and "(+05:30)".
            int offset = tz.getRawOffset();
            if (offset < 0) {
                offset *= -1;
                sign = "-";
            }

            int seconds = offset / 1000;

            int minutes = seconds / 60;

            int hours = minutes / 60;
            minutes -= (hours * 60);

            String format = "%s%02d:%02d";
            label = String.format(Locale.getDefault(), "(%s) %s",
                    String.format(Locale.getDefault(), format, sign, hours, minutes), zoneId);
            // The signed offset is read again for sorting, since the local copy above may have
            // been negated.
            rawOffset = tz.getRawOffset();
        }

        @Override
        public int compareTo(Object another) {
            // Equal offsets return 0, and Arrays.sort on objects is stable, so zones sharing an
            // offset keep the order getAvailableIDs gave them. The cast requires the other object
            // to be a ZoneEntry.
            ZoneEntry anotherEntry = (ZoneEntry) another;

            if (rawOffset > anotherEntry.rawOffset) return 1;
            if (rawOffset < anotherEntry.rawOffset) return -1;
            return 0;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Builds the zone list for each fragment instance before any view exists, so onViewCreated and
     * onResumeSetup can rely on zones being filled.
     */
    public RapidSetupFragment() {
        // Generate the time zone entry array
        String[] zoneNames = TimeZone.getAvailableIDs();
        zones = new ZoneEntry[zoneNames.length];
        for (int i = 0; i < zoneNames.length; i++) {
            zones[i] = new ZoneEntry(TimeZone.getTimeZone(zoneNames[i]));
        }

        Arrays.sort(zones);
    }

    @Override
    public String toString() {
        // The page's localized name serves as its string form.
        return Strings.getString(R.string.setup_rapidsetup_name);
    }

    @Override
    public void onPause() {
        super.onPause();

        Activity context = getActivity();
        if (context != null) {
            // Pairs with the registration in onResume(). Unregistering a receiver that was never
            // registered throws IllegalArgumentException.
            context.unregisterReceiver(timeTickReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_rapid_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Report Analytics
        Analytics.getInstance().trackScreen(getActivity(), "Setup Rapid", RapidSetupFragment.class);
        // Keeps the listeners inert until onResumeSetup finishes loading values.
        ready = false;
        timeZoneSpinner = view.findViewById(R.id.timezone);

        resetGraph = view.findViewById(R.id.graph);

        fahrenheitButton = view.findViewById(R.id.tempUnitF);
        celsiusButton = view.findViewById(R.id.tempUnitC);
        dateTimeText = view.findViewById(R.id.dateTime);
        TextView orDetailText = view.findViewById(R.id.graphTitle);

        pumpTypeGroup = view.findViewById(R.id.radio_groupSystemPumpType);
        pumpDemandGroup = view.findViewById(R.id.radio_groupSystemPumpDemand);

        pumpNoneButton = view.findViewById(R.id.radio_pumpType_None);
        fixedSpeedButton = view.findViewById(R.id.radio_pumpType_FixedSpeed);
        variableSpeedButton = view.findViewById(R.id.radio_PumpType_VariableSpeed);

        callForHeatButton = view.findViewById(R.id.radio_pumpDemand_CallForHeat);
        alwaysOnButton = view.findViewById(R.id.radio_pumpDemand_AlwaysOn);

        systemPumpLayout = view.findViewById(R.id.system_pump_layout);
        beforePumpDivider = view.findViewById(R.id.before_system_pump_divider);
        afterPumpDivider = view.findViewById(R.id.after_system_pump_divider);
        systemPumpTypeTable = view.findViewById(R.id.system_pump_type_table);

        // One listener serves both radio groups; it branches on the checked id, not on which group
        // fired.
        pumpTypeGroup.setOnCheckedChangeListener(pumpCheckedListener);
        pumpDemandGroup.setOnCheckedChangeListener(pumpCheckedListener);

        BoilerController dController = device;
        // With no device the model is UNKNOWN, and the supports checks below decide the visible
        // sections. The pump sections are only ever made visible here, never hidden.
        BoilerModel model = dController == null ? BoilerModel.UNKNOWN : dController.getBoilerType();

        if (!model.supports(BoilerParameter.OUTDOOR_AIR_RESET_GRAPH)) {
            resetGraph.setVisibility(View.GONE);
            orDetailText.setVisibility(View.GONE);
        }

        if (model.supports(BoilerParameter.SYSTEM_PUMP_MODE)) {
            beforePumpDivider.setVisibility(View.VISIBLE);
            afterPumpDivider.setVisibility(View.VISIBLE);
            systemPumpLayout.setVisibility(View.VISIBLE);
        }

        // onResumeSetup uses the same capability to decide whether None and variable speed can be
        // shown as the selected type.
        if (model.supports(BoilerParameter.ALL_SYSTEM_PUMP_MODES)) {
            systemPumpTypeTable.setVisibility(View.VISIBLE);
        }


        // Set outdoor range.
        int outdoorMinF = getRangeFor(8).getMin().intValue();
        int outdoorMaxF = getRangeFor(10).getMax().intValue();
        resetGraph.setXRange(LimitUtil.toDisplay(outdoorMinF), LimitUtil.toDisplay(outdoorMaxF));

        // Set setpoint range.
        int setpointMinF = getRangeFor(9).getMin().intValue();
        int setpointMaxF = getRangeFor(11).getMax().intValue();
        resetGraph.setYRange(LimitUtil.toDisplay(setpointMinF), LimitUtil.toDisplay(setpointMaxF));

        // Starting end points, passed through toDisplay like device values; onResumeSetup
        // overwrites each one for which the store holds a value.
        resetGraph.setXMinValue(LimitUtil.toDisplay(-15));
        resetGraph.setYMinValue(LimitUtil.toDisplay(89));
        resetGraph.setXMaxValue(LimitUtil.toDisplay(72));
        resetGraph.setYMaxValue(LimitUtil.toDisplay(173));

        // Initial outdoor marker, replaced when onEvents or onResumeSetup gets a sensor reading.
        resetGraph.setCurrentOutdoorTemp(LimitUtil.toDisplay(35));
        resetGraph.setXValueFormatter(Analytics.getInstance().getTemperatureFormatter());
        resetGraph.setYValueFormatter(Analytics.getInstance().getTemperatureFormatter());



		/*
         *                 Time zone spinner
		 */
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, zones);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        timeZoneSpinner.setAdapter(adapter);
        timeZoneSpinner.setOnItemSelectedListener(timeZoneSelectListener);
        // Matches the adapter's first position, so a report of position 0 does not push a time
        // zone to the device.
        selectedZoneIndex = 0;

		/*
         *   Temperature units
		 */
        // The first unit selects Celsius, any other Fahrenheit
        if (Analytics.getInstance().getUnit().ordinal() != 0) {
            fahrenheitButton.setChecked(true);
        } else {
            celsiusButton.setChecked(true);
        }

        // The listeners are attached after the initial check, so setting the default unit does not
        // run the conversion in unitCheckedListener.
        fahrenheitButton.setOnCheckedChangeListener(unitCheckedListener);
        celsiusButton.setOnCheckedChangeListener(unitCheckedListener);

        if (dController != null) {
            if (dController.getBoilerType().supports(BoilerParameter.SH2_SETPOINT)) {
                orDetailText.setText(R.string.setup_or_graph_title_herald);
            }
        }

        resetGraph.setSliderListener(graphChangeListener);

        // Thumbs become editable only on models with a nonlinear graph.
        if (model.supports(BoilerParameter.OUTDOOR_RESET_NONLINEAR_GRAPH)){
            resetGraph.setThumbsEditable(true);
        }

    }

    private final AdapterView.OnItemSelectedListener timeZoneSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
            // Example: onResumeSetup stores index 42 and then calls setSelection(42); the callback
            // sees no change and sends nothing, while a user pick of 43 calls createScheduler with
            // that zone.
            if (selectedZoneIndex != position) {
                selectedZoneIndex = position;
                ZoneEntry entry = (ZoneEntry) timeZoneSpinner.getSelectedItem();

                String timeZoneName = entry.zoneId;
                BoilerController dController = device;
                if ((timeZoneName != null) && (dController != null)) {
                    // The new zone goes to the device at once through createScheduler, not through
                    // the store written in onPauseSetup.
                    dController.createScheduler(TimeZone.getTimeZone(timeZoneName), null);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapter) {
        }
    };

    @Override
    protected void onEvents(int[] events, Disposable object) {
        for (int event : events) {
            switch (event) {
                case 334:
                    Integer outdoorTemp = ((AylaBoilerProperties) object).getSensorOutdoorTemp();
                    if (outdoorTemp != null) {
                        resetGraph.setCurrentOutdoorTemp(LimitUtil.toDisplay(outdoorTemp));
                    }
                    break;
                case 302:
                    // Update outdoor reset extension
                    Integer outdoorExtension = ((AylaBoilerProperties) object).getOrOutdoorExtension(0);
                    if (outdoorExtension != null) {
                        resetGraph.setCurveShift(LimitUtil.deltaToDisplay(outdoorExtension));
                    }
                    break;
            }
        }
    }

    private final CompoundButton.OnCheckedChangeListener unitCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Both buttons share this listener, so it runs for the button being unchecked as well
            // as the one being checked; only the checked call converts values.
            ready = false;

            if (isChecked) {
                // Clear any temp limits
                resetGraph.setXRange(Integer.MIN_VALUE, Integer.MAX_VALUE);
                resetGraph.setYRange(Integer.MIN_VALUE, Integer.MAX_VALUE);

                if (buttonView == celsiusButton) {
                    Analytics.getInstance().setUnit(TemperatureUnit.Celsius);

                    resetGraph.setXMinValue(LimitUtil.fahrenheitToCelsius(resetGraph.getXMinValue()));
                    resetGraph.setYMinValue(LimitUtil.fahrenheitToCelsius(resetGraph.getYMinValue()));
                    resetGraph.setXMaxValue(LimitUtil.fahrenheitToCelsius(resetGraph.getXMaxValue()));
                    resetGraph.setYMaxValue(LimitUtil.fahrenheitToCelsius(resetGraph.getYMaxValue()));
                    resetGraph.setCurrentOutdoorTemp(LimitUtil.fahrenheitToCelsius(resetGraph.getCurrentOutdoorTemp()));

                    // The shift is a temperature difference, so only the 5/9 scale applies, with
                    // no offset: 18 becomes round(18 * 50 / 90.0f) = 10.
                    resetGraph.setCurveShift(Math.round(resetGraph.getCurveShift() * 50 / 90.0f));
                } else if (buttonView == fahrenheitButton) {
                    Analytics.getInstance().setUnit(TemperatureUnit.Fahrenheit);

                    resetGraph.setXMinValue(LimitUtil.celsiusToFahrenheit(resetGraph.getXMinValue()));
                    resetGraph.setYMinValue(LimitUtil.celsiusToFahrenheit(resetGraph.getYMinValue()));
                    resetGraph.setXMaxValue(LimitUtil.celsiusToFahrenheit(resetGraph.getXMaxValue()));
                    resetGraph.setYMaxValue(LimitUtil.celsiusToFahrenheit(resetGraph.getYMaxValue()));
                    resetGraph.setCurrentOutdoorTemp(LimitUtil.celsiusToFahrenheit(resetGraph.getCurrentOutdoorTemp()));

                    // Reverse 9/5 scale: 10 gives 10 * 90 = 900, then 900 / 5 = 180, then 180 /
                    // 10.0f = 18.0, which rounds to 18.
                    resetGraph.setCurveShift(Math.round((resetGraph.getCurveShift() * 90) / 5 / 10.0f));
                }

                // Update outdoor range
                int minOutdoorTemp = getRangeFor(8).getMin().intValue();
                int maxOutdoorTemp = getRangeFor(10).getMax().intValue();

                resetGraph.setXRange(LimitUtil.toDisplay(minOutdoorTemp), LimitUtil.toDisplay(maxOutdoorTemp));

                // Update setpoint range to apply converted minimum and maximum setpoint parameters
                int minSetpointTemp = getRangeFor(9).getMin().intValue();
                int maxSetpointTemp = getRangeFor(11).getMax().intValue();

                resetGraph.setYRange(LimitUtil.toDisplay(minSetpointTemp), LimitUtil.toDisplay(maxSetpointTemp));

                // Redraws once, after all axis values have changed.
                resetGraph.invalidate();
            }

            ready = true;
        }
    };

    /**
     * Runs when the user releases a thumb; index 1 is the high end and index 0 the low end of each
     * slider. A value that differs from the device's value at index 0 activates the matching store
     * id (10 outdoor high, 8 outdoor low, 11 setpoint high, 9 setpoint low), and an equal value
     * releases it, so dragging back to the device value clears the mark. Nothing happens without a
     * device or before ready.
     */
    private final MultiSlider2.ThumbListener graphChangeListener = new MultiSlider2.ThumbListener() {

        @Override
        public void onThumbStartDrag(MultiSlider2 parent, Thumb thumb) {
        }

        @Override
        public void onThumbStopDrag(MultiSlider2 parent, Thumb thumb) {

            BoilerController dController = device;
            if ((dController != null) && ready) {
                ActiveIdSet store = getPrimaryStore();
                AylaBoilerProperties boiler = (AylaBoilerProperties) dController.getView();
                if (parent.equals(resetGraph.getXSlider())) {
                    if (thumb.equals(resetGraph.getXSlider().getThumb(1))) {
                        if (!thumb.getValue().equals(boiler.getOrOutdoorHigh(0))) {
                            store.activate(10);
                        } else {
                            store.release(10);
                        }
                    } else if (thumb.equals(resetGraph.getXSlider().getThumb(0))) {
                        if (!thumb.getValue().equals(boiler.getOrOutdoorLow(0))) {
                            store.activate(8);
                        } else {
                            store.release(8);
                        }
                    }
                } else if (parent.equals(resetGraph.getYSlider())) {
                    if (thumb.equals(resetGraph.getYSlider().getThumb(1))) {
                        if (!thumb.getValue().equals(boiler.getOrSetpointHigh(0))) {
                            store.activate(11);
                        } else {
                            store.release(11);
                        }
                    } else if (thumb.equals(resetGraph.getYSlider().getThumb(0))) {
                        if (!thumb.getValue().equals(boiler.getOrSetpointLow(0))) {
                            store.activate(9);
                        } else {
                            store.release(9);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onPauseSetup() {
        ActiveIdSet activeIdSet = getPrimaryStore();
        if (activeIdSet != null) {

            activeIdSet.setOutdoorHigh(LimitUtil.fromDisplay(resetGraph.getXMaxValue()), 0);
            activeIdSet.setSetpointHigh(LimitUtil.fromDisplay(resetGraph.getYMaxValue()), 0);
            activeIdSet.setOutdoorLow(LimitUtil.fromDisplay(resetGraph.getXMinValue()), 0);
            activeIdSet.setSetpointLow(LimitUtil.fromDisplay(resetGraph.getYMinValue()), 0);

            OperatingMode pumpMode = null;
            if (pumpNoneButton != null && pumpNoneButton.isChecked()) {
                pumpMode = OperatingMode.ALWAYS_OFF;
            } else if (fixedSpeedButton != null && fixedSpeedButton.isChecked()) {
                if (callForHeatButton != null) {
                    pumpMode = callForHeatButton.isChecked() ? OperatingMode.CALL_FOR_HEAT
                            : OperatingMode.ALWAYS_ON;
                }
            } else if (variableSpeedButton != null && variableSpeedButton.isChecked()) {
                if (callForHeatButton != null) {
                    pumpMode = callForHeatButton.isChecked() ? OperatingMode.CALL_FOR_HEAT_VARIABLE
                            : OperatingMode.ALWAYS_ON_VARIABLE;
                }
            }

            // Same mapping as pumpCheckedListener; changing one without the other makes the stored
            // mode and that listener's activate/release check disagree.
            activeIdSet.setPumpModeSystem(pumpMode);
        }

        ZoneEntry selection = (ZoneEntry) timeZoneSpinner.getSelectedItem();
        timeZoneId = selection.zoneId;
    }

    @Override
    protected void onResumeSetup() {
        ActiveIdSet activeIdSet = getPrimaryStore();
        AylaBoilerProperties boiler = (AylaBoilerProperties) (device == null ? null : device.getView());

        // Lock the ready flag to allow initialization
        ready = false;

        // Whether all system pump modes are supported
        boolean isHeraldLX = device != null && device.getBoilerType() != null && device.getBoilerType().supports(BoilerParameter.ALL_SYSTEM_PUMP_MODES);

        // A null store value leaves that graph end point as onViewCreated or an earlier resume set
        // it.
        if (activeIdSet != null) {
            Integer value;
            value = activeIdSet.getOutdoorHigh(0);
            if (value != null) {
                resetGraph.setXMaxValue(LimitUtil.toDisplay(value));
            }

            value = activeIdSet.getSetpointHigh(0);
            if (value != null) {
                resetGraph.setYMaxValue(LimitUtil.toDisplay(value));
            }

            value = activeIdSet.getOutdoorLow(0);
            if (value != null) {
                resetGraph.setXMinValue(LimitUtil.toDisplay(value));
            }

            value = activeIdSet.getSetpointLow(0);
            if (value != null) {
                resetGraph.setYMinValue(LimitUtil.toDisplay(value));
            }

            // No store or device property holds a mid outdoor temperature or mid setpoint, so the
            // graph keeps its own curve between the two end points.

            OperatingMode pumpMode = activeIdSet.getPumpModeSystem();
            if (pumpMode != null) {
                switch (pumpMode) {
                    // Without the full pump table None is not offered, so ALWAYS_OFF shows as
                    // fixed speed with call for heat; with it, None is checked and both demand
                    // buttons are disabled.
                    case ALWAYS_OFF: // System Pump Type = N/A; System Pump Demand = N/A
                        if (isHeraldLX) { // Set selection to None mode
                            pumpTypeGroup.check(R.id.radio_pumpType_None);
                            callForHeatButton.setEnabled(false);
                            alwaysOnButton.setEnabled(false);
                        } else { // set selection to fixed speed call for heat mode
                            pumpTypeGroup.check(R.id.radio_pumpType_FixedSpeed);
                            pumpDemandGroup.check(R.id.radio_pumpDemand_CallForHeat);
                        }
                        break;
                    case ALWAYS_ON: // System Pump Type = Fixed Speed; System Pump Demand = Always On
                        pumpTypeGroup.check(R.id.radio_pumpType_FixedSpeed);
                        pumpDemandGroup.check(R.id.radio_pumpDemand_AlwaysOn);
                        break;
                    case CALL_FOR_HEAT: // System Pump Type = Fixed Speed; System Pump Demand = Call for heat
                        pumpTypeGroup.check(R.id.radio_pumpType_FixedSpeed);
                        pumpDemandGroup.check(R.id.radio_pumpDemand_CallForHeat);
                        break;
                    case ALWAYS_ON_VARIABLE: // System Pump Type = Variable Speed; System Pump Demand = Always On
                        // On models without the full table, the variable modes show as fixed speed
                        // but keep their demand choice.
                        pumpTypeGroup.check(isHeraldLX ? R.id.radio_PumpType_VariableSpeed : R.id.radio_pumpType_FixedSpeed);
                        pumpDemandGroup.check(R.id.radio_pumpDemand_AlwaysOn);
                        break;
                    case CALL_FOR_HEAT_VARIABLE: // System Pump Type = Variable Speed; System Pump Demand = Call for heat
                        pumpTypeGroup.check(isHeraldLX ? R.id.radio_PumpType_VariableSpeed : R.id.radio_pumpType_FixedSpeed);
                        pumpDemandGroup.check(R.id.radio_pumpDemand_CallForHeat);
                        break;
                    default:
                }
            }
        }

        if (boiler != null) {

            Calendar calendar = boiler.getCalendar();
            if (calendar != null) {
                // The boiler's zone takes precedence over the one saved in onPauseSetup.
                timeZoneId = calendar.getTimeZone().getID();
            }

            if (boiler.getSensorOutdoorTemp() != null) {
                resetGraph.setCurrentOutdoorTemp(LimitUtil.toDisplay(boiler.getSensorOutdoorTemp()));
            }

            // Update Outdoor Extension
            Integer value = boiler.getOrOutdoorExtension(0);
            // A missing outdoor extension is treated as 15 before conversion, so the curve always
            // gets a shift when a boiler view exists.
            if (value == null)
                value = 15;
            resetGraph.setCurveShift(LimitUtil.deltaToDisplay(value));
        }

        if ((timeZoneId != null) && (timeZoneSpinner != null)) {

            // Find the zone selection entry
            int nZoneIndex = -1;

            // Linear, case-insensitive search by ID; when nothing matches, the spinner keeps its
            // current position.
            for (int i = 0; i < zones.length; i++) {
                if (zones[i].zoneId.equalsIgnoreCase(timeZoneId)) {
                    nZoneIndex = i;
                    break;
                }
            }

            if (nZoneIndex >= 0) {
                // Index in the spinner
                selectedZoneIndex = nZoneIndex;
                // Scroll to that zone entry
                timeZoneSpinner.setSelection(nZoneIndex);
            }
        }

        // Refreshes the clock once now; later refreshes come from the minute tick.
        updateTimeDisplay();

        // Unlock ready flag after initialization is completed
        ready = true;
    }

    /**
     * Shared by both radio groups. Checking None disables the demand buttons and checking a speed
     * type enables them; checks in the demand group match neither branch. When ready and a device
     * exists, the mode built from the buttons is compared with the device's system pump mode, and
     * id 140 is activated if they differ or released if they are equal.
     */
    private final RadioGroup.OnCheckedChangeListener pumpCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup typeGroup, int checkedId) {
            if (checkedId == R.id.radio_pumpType_None) {
                callForHeatButton.setEnabled(false);
                alwaysOnButton.setEnabled(false);
            } else if (checkedId == R.id.radio_pumpType_FixedSpeed || checkedId == R.id.radio_PumpType_VariableSpeed) {
                callForHeatButton.setEnabled(true);
                alwaysOnButton.setEnabled(true);
            }

            // Handle selection
            BoilerController controller = device;

            if ((controller != null) && ready) {
                int property = 140;

                ActiveIdSet store = getPrimaryStore();

                AylaBoilerProperties boiler = (AylaBoilerProperties) controller.getView();
                OperatingMode pumpMode = null;
                if (pumpNoneButton != null && pumpNoneButton.isChecked()) {
                    pumpMode = OperatingMode.ALWAYS_OFF;
                } else if (fixedSpeedButton != null && fixedSpeedButton.isChecked()) {
                    if (callForHeatButton != null) {
                        pumpMode = callForHeatButton.isChecked() ? OperatingMode.CALL_FOR_HEAT
                                : OperatingMode.ALWAYS_ON;
                    }
                } else if (variableSpeedButton != null && variableSpeedButton.isChecked()) {
                    if (callForHeatButton != null) {
                        pumpMode = callForHeatButton.isChecked() ? OperatingMode.CALL_FOR_HEAT_VARIABLE
                                : OperatingMode.ALWAYS_ON_VARIABLE;
                    }
                }

                // Mark the pump mode if it was modified
                if (pumpMode != boiler.getPumpModeSystem()) {
                    store.activate(property);
                } else {
                    store.release(property);
                }
            }
        }
    };

}
