/*
 * Builds and keeps current a table of raw boiler readings for the connected controller's model.
 * onViewCreated decides which rows exist by asking the model which parameters it supports, creates
 * a ViewTableItem for each and keeps them in display order in the items list. Rows the model lacks
 * stay null, and every setter returns early on a null item, so refreshing never needs to know
 * which rows were built. refreshAll rereads every value from the controller's property view and
 * redraws the table. onValuesChanged recomputes only the rows whose data-point keys changed. Both
 * rely on onViewCreated having run first, since the sensor table and the items are only set there.
 */
package com.norberex.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ElectricalHazard;
import com.norberex.boiler.HeatingConfig;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.AmpFormatter;
import com.norberex.ui.RpmFormatter;
import com.norberex.ui.Strings;
import com.norberex.ui.TemperatureFormatter;
import com.norberex.ui.ValueFormatter;
import com.norberex.ui.VoltageFormatter;

import app.common.util.LimitUtil;
import common.display.util.ViewUtil;
import shared.lib.util.device.Analytics;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Fragment that generates and displays the raw data for the Boiler.
 */
public class BoilerViewFragment extends BaseViewFragment {

    /**
     * Found in the inflated layout in onViewCreated; fillTable renders the items list into it.
     */
    private TableLayout boilerTable;
    /**
     * Gets the whole controller on a full refresh and one key at a time on partial updates; it is
     * used without a null check, so the view must already be created.
     */
    private SensorTable sensorTable;

    /**
     * Each row stays null unless onViewCreated created it for the current model, and the setters
     * below treat a null row as nothing to do.
     */
    private ViewTableItem
            fanSpeedActual, modulation, fanProvingSwitch1, fanProvingSwitch2,
            fanSpeedTarget, gasValve1, loopTemp1, gasPressureSwitch,
            loopTemp2, flowSwitch, loopTemp3, diverterOrLouverItem,
            bmsVoltage, auxLimitSwitch, airPressureSwitch, rateOut,
            blockedDrain, systemPump, boilerPump, pumpInput, pumpOutput,
            dhwPump, dhwRecircPump, gasValve2, airDamper, mrhlStatus,
            airDamperProving, airFilterSwitch, flueDamperProving, fanSpeedActual2,
            fanSpeedTarget2, pilotValveStatus, flueDamperOutput, threeWayValve,
            secondaryPumpStatus, auxPumpStatus,
            hotSurfaceCurrent, shThermostat, dhwTankThermostat, combiFlowSwitch,
            proofOfClosure
            ;

    /**
     * Rows in the order they appear on screen; onViewCreated clears and refills it, and refreshAll
     * hands it to fillTable.
     */
    private ArrayList<ViewTableItem> items = new ArrayList<ViewTableItem>();

    /**
     * Turns a fraction into a percentage string: 0 decimals for formatValue and 1 decimal for
     * formatWithUnit, with the percent unit appended in both cases.
     */
    private ValueFormatter percentFormatter = new ValueFormatter() {
        private final String unit = Strings.getString(R.string.unit_percent);

        // Creates a fresh DecimalFormat on every call and sets both the minimum and maximum
        // fraction digits, so the number of decimals is exact (0.5 with 1 place gives 50.0, not
        // 50).
        private String formatPercent(Number percent, int decimalPlaces) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(decimalPlaces);
            df.setMinimumFractionDigits(decimalPlaces);
            // The input is a fraction scaled by 100, e.g. 0.456 gives 45.6 at one decimal, and 46
            // at zero decimals because DecimalFormat rounds.
            return df.format(percent.floatValue() * 100) + unit;
        }

        @Override
        public String formatValue(Number value) {
            return formatPercent(value, 0);
        }

        @Override
        public String formatWithUnit(Number value) {
            return formatPercent(value, 1);
        }
    };

    /**
     * Fetched once when the fragment is constructed, not on each refresh, and used only for the
     * three loop-temperature rows.
     */
    private final TemperatureFormatter temperatureFormatter = Analytics.getInstance().getTemperatureFormatter();
    /**
     * Used by setIntegerValue, so it formats the BMS voltage, the pump voltages and the rate-out
     * row.
     */
    private final VoltageFormatter twoDigitFormatter = new VoltageFormatter(2);
    /**
     * Used by setFormattedValue for the actual and target fan speed rows.
     */
    private final RpmFormatter integerFormatter = new RpmFormatter();
    private final AmpFormatter threeDigitFormatter = new AmpFormatter(3);

    /**
     * All display texts are resolved once at construction through Strings; the empty-value text is
     * what every setter shows when a reading is null.
     */
    private final String emptyValueText = Strings.getString(R.string.empty_value);
    private final String boilerOnText = Strings.getString(R.string.view_boiler_switch_on);
    private final String boilerOffText = Strings.getString(R.string.view_boiler_switch_off);
    private final String pumpOnText = Strings.getString(R.string.view_pump_on);
    private final String pumpOffText = Strings.getString(R.string.view_pump_off);
    private final String boilerTypeText = Strings.getString(R.string.unit_type_boiler);
    private final String waterHeaterTypeText = Strings.getString(R.string.unit_type_water_heater);
    private final String diverterShText = Strings.getString(R.string.diverter_position_sh);
    private final String diverterDhwText = Strings.getString(R.string.diverter_position_dhw);

    /**
     * Null shows the empty-value text. Otherwise the value passes through LimitUtil.toDisplay before
     * the temperature formatter adds its unit.
     */
    private void setTemperatureValue(ViewTableItem item, Integer millidegrees) {
        // A null item means this model has no such row, so there is nothing to update.
        if (null == item) {
            return;
        }

        if (null == millidegrees) {
            item.setValue(emptyValueText);
        }
        else {
            int principalLimited = LimitUtil.toDisplay(millidegrees);

            item.setValue(temperatureFormatter.formatWithUnit(principalLimited));
        }
    }

    /**
     * Null shows the empty-value text; any other value goes through the two-digit voltage
     * formatter with its unit.
     */
    private void setIntegerValue(ViewTableItem item, Integer value) {
        if (null == item) {
            return;
        }

        if (null == value) {
            item.setValue(emptyValueText);
        }
        else {
            item.setValue( twoDigitFormatter.formatWithUnit(value));
        }
    }

    @Override
    protected void onStopView() {
        // Do nothing
    }

    /**
     * Full redraw. Each getter is guarded by abp != null, so when there is no controller or no
     * property view, every supported row shows the empty-value text instead of failing.
     */
    @Override
    protected void refreshAll() {
        // The controller and its view are read once into locals, so the null checks and the reads
        // below all see the same objects.
        BoilerController bc = boilerController;
        AylaBoilerProperties abp = null;
        Float powerMaster = null;

        if (bc != null) {
            // The controller's view is cast to AylaBoilerProperties; every property getter in this
            // method comes from that cast.
            abp = (AylaBoilerProperties)bc.getView();
            powerMaster = (abp != null) ? abp.getPowerMaster() : null;
        }

        // Passes the field itself, which may be null; the sensor table gets the whole controller
        // rather than single keys.
        sensorTable.setSystemData(boilerController);

        setFormattedValue(fanSpeedActual, ViewUtil.getFanSpeedActual(1, boilerController));
        setFormattedValue(fanSpeedTarget, (abp != null) ? abp.getFanTargetSpeed() : null);
        setFormattedValue(fanSpeedActual2, ViewUtil.getFanSpeedActual(2, boilerController));
        setFormattedValue(fanSpeedTarget2, (abp != null) ? abp.getFanTargetSpeed2() : null);

        setTemperatureValue(loopTemp1, (abp != null) ? abp.getLoopTemp1() : null);
        setTemperatureValue(loopTemp2, (abp != null) ? abp.getLoopTemp2() : null);
        setTemperatureValue(loopTemp3, (abp != null) ? abp.getLoopTemp3() : null);

        setIntegerValue(bmsVoltage, abp != null ? abp.getBmsInputVoltage() : null);
        // Modulation uses the zero-decimal percent form; the three-way valve below passes true and
        // gets one decimal.
        setPercentValue(modulation, (abp != null) ? abp.getPowerMaster() : null);

        setOnOffState(gasValve1, (abp != null) ? abp.getSwitchGasValve() : null);
        setOnOffState(gasValve2, (abp != null) ? abp.getSwitchGasValve2() : null);
        setOnOffState(gasPressureSwitch, (abp != null) ? abp.getSwitchGasPressure() : null);
        setOnOffState(flowSwitch, (abp != null) ? abp.getSwitchFlow() : null);
        setOnOffState(auxLimitSwitch, (abp != null) ? abp.getSwitchLouver() : null);
        setOnOffState(airPressureSwitch, (abp != null) ? abp.getSwitchAirPressure() : null);
        setOnOffState(blockedDrain, (abp != null) ? abp.getSwitchBlockedDrain() : null);

        // Pump status arrives as a float and is turned into on/off text by a threshold in
        // setPumpStateFromFloat.
        setPumpStateFromFloat(systemPump, (abp != null) ? abp.getPumpStatusSystem() : null);
        setPumpStateFromFloat(boilerPump, (abp != null) ? abp.getPumpStatusBoiler() : null);
        setIntegerValue(pumpInput, (abp != null) ? abp.getPumpInputVoltage() : null);
        setIntegerValue(pumpOutput, (abp != null) ? abp.getPumpOutputVoltage() : null);
        setPumpStateFromFloat(dhwPump, (abp != null) ? abp.getPumpStatusDhw() : null);
        setPumpStateFromFloat(dhwRecircPump, (abp != null) ? abp.getPumpStatusDhwRecirc() : null);

        // Rate out is computed from the same power value as modulation, scaled by 10 * 1000 and
        // truncated to int, e.g. 0.75 gives 7500, which then goes through the voltage formatter.
        setIntegerValue(rateOut, powerMaster == null ? null : (int)(powerMaster * 10 * 1000));
        setOnOffState(pilotValveStatus, (abp != null) ? abp.getSwitchPilotValve() : null);
        setOnOffState(airDamper, (abp != null) ? abp.getSwitchDamperOutput() : null);
        setOnOffState(mrhlStatus, (abp != null) ? abp.getMrhlStatus() : null);
        setOnOffState(airDamperProving, (abp != null) ? abp.getSwitchDamperProving() : null);
        setOnOffState(airFilterSwitch, (abp != null) ? abp.getSwitchAirFilter() : null);
        setOnOffState(flueDamperProving, (abp != null) ? abp.getSwitchFlueDamperProving() : null);
        setOnOffState(flueDamperOutput, (abp != null)  ? abp.getFlueDamperOutput() : null);
        setOnOffState(fanProvingSwitch1, (abp != null) ? abp.getSwitchFanProving1() : null);
        setOnOffState(fanProvingSwitch2, (abp != null) ? abp.getSwitchFanProving2() : null);

        setPercentOrRate(threeWayValve, (abp != null) ? abp.getThreeWayValvePosition() : null, true);

        // No values are available for these items.
        setPumpState(secondaryPumpStatus, null);
        setPumpState(auxPumpStatus, null);
        if (null != hotSurfaceCurrent) {
            hotSurfaceCurrent.setValue(emptyValueText);
        }

        // This check must match the one in onViewCreated: with the diverter capability the shared
        // row shows SH/DHW position text, otherwise plain on/off text.
        if ((bc != null) && bc.getBoilerType().supports(BoilerParameter.LOUVER_RELAY_AS_DIVERTER_VALVE)) {
            setDiverterPosition(diverterOrLouverItem, (abp != null) ? abp.getSwitchLouverRelay() : null);
        }
        else {
            setOnOffState(diverterOrLouverItem, (abp != null) ? abp.getSwitchLouverRelay() : null);
        }

        // The demand flags feed three rows at once; if there is no demand object, those rows keep
        // whatever they showed before rather than being blanked.
        HeatingConfig noble = (abp == null) ? null : abp.getDemand();
        if (noble != null) {
            setPumpState(shThermostat, noble.getHotWater());
            setPumpState(dhwTankThermostat, noble.getSpaceHeat());
            setPumpState(combiFlowSwitch, noble.getFrostProtection());
        }

        // This local has the same name as the field, which is why the next line writes
        // this.proofOfClosure.
        Boolean proofOfClosure = abp != null ? abp.getSwitchProofOfClosure() : null;
        setOnOffState(this.proofOfClosure, proofOfClosure);

        // Rendering happens after every value is set, so the table is rebuilt from the updated
        // items in one pass.
        fillTable(boilerTable, items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment framework attaches the returned view
        // to the container itself.
        return inflater.inflate(R.layout.view_boiler_fragment, container, false);
    }

    /**
     * Gives the fragment's display label: the water-heater text only when a controller is present
     * and its model supports WATER_HEATER_PANE; with no controller it falls back to the boiler
     * text.
     */
    @Override
    public String toString() {
        BoilerController controller = this.boilerController;

        if ((controller != null) && controller.getBoilerType().supports(BoilerParameter.WATER_HEATER_PANE)) {
            return waterHeaterTypeText;
        }

        return boilerTypeText;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Records the screen view with the analytics singleton before any rows are built.
        Analytics.getInstance().trackScreen(getActivity(), "View Boiler", BoilerViewFragment.class);

        boilerTable = (TableLayout)view.findViewById(R.id.boilerTable);
        sensorTable = (SensorTable)view.findViewById(R.id.sensorTable);

        BoilerController bc = boilerController;
        // With no controller the model is UNKNOWN, so the supports checks below still run and
        // decide which rows exist even without a device.
        BoilerModel bm = (bc == null) ? BoilerModel.UNKNOWN : bc.getBoilerType();

        // Cleared first so that recreating the view does not add the rows a second time.
        items.clear();
        // Models with a second fan get numbered labels for both fans; others get the plain fan-1
        // labels and leave the fan-2 fields null.
        if (bm.supports(BoilerParameter.FAN_2)) {
            items.add( fanSpeedActual = new ViewTableItem(getActivity(), R.string.view_boiler_fan_speed_actual1) );
            items.add( fanSpeedTarget = new ViewTableItem(getActivity(), R.string.view_boiler_fan_speed_target1) );
            items.add( fanSpeedActual2 = new ViewTableItem(getActivity(), R.string.view_boiler_fan_speed_actual2) );
            items.add( fanSpeedTarget2 = new ViewTableItem(getActivity(), R.string.view_boiler_fan_speed_target2) );
        }
        else {
            items.add( fanSpeedActual = new ViewTableItem(getActivity(), R.string.view_boiler_fan_speed_actual) );
            items.add( fanSpeedTarget = new ViewTableItem(getActivity(), R.string.view_boiler_fan_speed_target) );
        }

        if (bm.supports(BoilerParameter.FAN_PROVING_SWITCHES)) {
            // The first fan proving row is relabelled when the model uses gas valve 1 as proof of
            // closure; the second row keeps its normal label.
            int prove1Id = bm.supports(BoilerParameter.GAS_VALVE1_AS_PROOF_OF_CLOSURE) ?
                    R.string.view_boiler_fan_proving_switch1_proof_of_closure_switch :
                    R.string.view_boiler_fan_proving_switch1;

            items.add(fanProvingSwitch1 = new ViewTableItem(getActivity(), prove1Id));
            items.add(fanProvingSwitch2 = new ViewTableItem(getActivity(), R.string.view_boiler_fan_proving_switch2));
        }

        if (bm.supports(BoilerParameter.LOOP_TEMPS)) {
            items.add( loopTemp1 = new ViewTableItem(getActivity(), R.string.view_boiler_loop_temp1) );
            items.add( loopTemp2 = new ViewTableItem(getActivity(), R.string.view_boiler_loop_temp2) );
            items.add( loopTemp3 = new ViewTableItem(getActivity(), R.string.view_boiler_loop_temp3) );
        }

        // One field serves both the diverter and the louver relay rows; the diverter capability
        // wins when a model reports both.
        if (bm.supports(BoilerParameter.LOUVER_RELAY_AS_DIVERTER_VALVE)) {
            items.add(diverterOrLouverItem = new ViewTableItem(getActivity(), R.string.view_boiler_diverter_position));
        }
        else if (bm.supports(BoilerParameter.LOUVER_RELAY_SWITCH)) {
            items.add(diverterOrLouverItem = new ViewTableItem(getActivity(), R.string.view_boiler_louver_relay));
        }

        // The aux/louver switch row is the only one built for every model; RELABEL_NOBLE_SWITCHES
        // only changes its label.
        int auxLimitId = bm.supports(BoilerParameter.RELABEL_NOBLE_SWITCHES) ?
                R.string.view_boiler_auxiliary_limit_switch : R.string.view_boiler_louver_proving_switch;

        auxLimitSwitch = new ViewTableItem(getActivity(), auxLimitId);

        // A non-empty label supplied by the device replaces the resource label chosen above.
        String property = null;
        if (bc != null && bc.getView() != null) {
            property = ((AylaBoilerProperties)bc.getView()).getLouverSwitchAuxLabel();
        }
        if (ViewUtil.hasText(property)) {
            auxLimitSwitch.setLabel(property);
        }
        items.add(auxLimitSwitch);

        // Modulation, like the aux switch row, is always present, and it is placed after the
        // model-specific rows above.
        items.add(modulation = new ViewTableItem(getActivity(), R.string.view_boiler_modulation));

        // With a second gas valve both valves get numbered labels; otherwise only gasValve1
        // exists, under the plain label.
        if (bm.supports(BoilerParameter.GAS_VALVE_2)) {
            items.add(gasValve1 = new ViewTableItem(getActivity(), R.string.view_boiler_gas_valve1));
            items.add(gasValve2 = new ViewTableItem(getActivity(), R.string.view_boiler_gas_valve2));
        }
        else {
            items.add(gasValve1 = new ViewTableItem(getActivity(), R.string.view_boiler_gas_valve));
        }
        if (bm.supports(BoilerParameter.GAS_PRESSURE_SWITCH)) {
            items.add(gasPressureSwitch = new ViewTableItem(getActivity(), R.string.view_boiler_gas_pressure_switch));
        }

        if (bm.supports(BoilerParameter.FLOW_SWITCH)) {
            int flowSwitchId = bm.supports(BoilerParameter.RELABEL_NOBLE_SWITCHES) ?
                    R.string.view_boiler_boiler_flow_switch : R.string.view_boiler_flow_switch;
            items.add(flowSwitch = new ViewTableItem(getActivity(), flowSwitchId));
        }

        // This reuses the flowSwitch field. If a model supports both flow-switch parameters, both
        // rows are added but the field keeps only this second one, so only it receives values.
        if (bm.supports(BoilerParameter.FLOW_SWITCH_AS_LOW_WATER_CUTOFF)) {
            items.add(flowSwitch = new ViewTableItem(getActivity(), R.string.view_boiler_low_water_cut_off));
        }

        if (bm.supports(BoilerParameter.AIR_PRESSURE_SWITCH)) {
            items.add(airPressureSwitch = new ViewTableItem(getActivity(), R.string.view_boiler_air_pressure_switch));
        }

        if (bm.supports(BoilerParameter.RATE_OUT)) {
            items.add(rateOut = new ViewTableItem(getActivity(), R.string.view_boiler_rate_out));
        }

        if (bm.supports(BoilerParameter.BLOCKED_DRAIN_SWITCH)) {
            items.add(blockedDrain = new ViewTableItem(getActivity(), R.string.view_boiler_blocked_drain));
        }

        if (bm.supports(BoilerParameter.SYSTEM_PUMP_STATUS)) {
            items.add(systemPump = new ViewTableItem(getActivity(), R.string.view_boiler_system_pump));
        }

        if (bm.supports(BoilerParameter.SYSTEM_PUMP_INPUT_VOLTAGE)) {
            items.add(pumpInput = new ViewTableItem(getActivity(), R.string.view_boiler_pump_input));
        }

        if (bm.supports(BoilerParameter.BMS_VOLTAGE)) {
            items.add(bmsVoltage = new ViewTableItem(getActivity(), R.string.view_boiler_bms_voltage));
        }

        if (bm.supports(BoilerParameter.BOILER_PUMP_STATUS)) {
            items.add(boilerPump = new ViewTableItem(getActivity(), R.string.view_boiler_boiler_pump));
        }

        if (bm.supports(BoilerParameter.BOILER_PUMP_OUTPUT_VOLTAGE)) {
            items.add(pumpOutput = new ViewTableItem(getActivity(), R.string.view_boiler_pump_output));
        }

        if (bm.supports(BoilerParameter.DHW_PUMP_STATUS)) {
            // The label comes from Strings.getUnitString with the model instead of a fixed
            // resource string.
            items.add(dhwPump = new ViewTableItem(getActivity()));
            dhwPump.setLabel(Strings.getUnitString(R.string.view_boiler_dhw_pump, bm));
        }

        if (bm.supports(BoilerParameter.DHW_RECIRC_PUMP)) {
            // The label from the constructor is replaced at once by the model-specific text from
            // getUnitString.
            items.add(dhwRecircPump = new ViewTableItem(getActivity(), R.string.view_boiler_dhw_recirc_pump));
            dhwRecircPump.setLabel(Strings.getUnitString(R.string.view_boiler_dhw_recirc_pump, bm));
        }

        if (bm.supports(BoilerParameter.MRHL_STATUS)) {
            items.add(mrhlStatus = new ViewTableItem(getActivity(), R.string.view_boiler_mrhl_status));
        }

        if (bm.supports(BoilerParameter.AIR_DAMPER)) {
            items.add(airDamper = new ViewTableItem(getActivity(), R.string.view_boiler_air_damper_output));
            items.add(airDamperProving = new ViewTableItem(getActivity(), R.string.view_boiler_air_damper_proving_switch));
        }

        if (bm.supports(BoilerParameter.AIR_FILTER_SWITCH)) {
            items.add(airFilterSwitch = new ViewTableItem(getActivity(), R.string.view_boiler_air_filter_switch));
        }

        if (bm.supports(BoilerParameter.FLUE_DAMPER_PROVING_STATUS)) {
            items.add(flueDamperProving = new ViewTableItem(getActivity(), R.string.view_boiler_flue_damper_proving_switch));
        }

        if (bm.supports(BoilerParameter.FLUE_DAMPER_OUTPUT_STATUS)) {
            items.add(flueDamperOutput = new ViewTableItem(getActivity(), R.string.view_boiler_flue_damper_output_status));
        }

        if (bm.supports(BoilerParameter.PILOT_VALVE_STATUS)) {
            items.add(pilotValveStatus = new ViewTableItem(getActivity(), R.string.view_boiler_pilot_valve_status));
        }

        if (bm.supports(BoilerParameter.THREE_WAY_VALVE)) {
            items.add(threeWayValve = new ViewTableItem(getActivity(), R.string.view_boiler_three_way_valve));
        }

        // The hot-surface row needs a controller, the multiple-ignition capability and the
        // ElectricalHazard.HotSurface check to hold; it only ever shows the empty-value text.
        if (bm.supports(BoilerParameter.MULTIPLE_IGNITION_TYPES) && (bc != null)) {
            if (ElectricalHazard.HotSurface == null) {
                items.add(hotSurfaceCurrent = new ViewTableItem(getActivity(), R.string.view_boiler_hot_surface_current));
            }
        }

        if (bm.supports(BoilerParameter.NOBLE_SH_THERMOSTAT)) {
            items.add(shThermostat = new ViewTableItem(getActivity(), R.string.view_boiler_sh_thermostat));
        }

        if (bm.supports(BoilerParameter.NOBLE_TANK_THERMOSTAT)) {
            items.add(dhwTankThermostat = new ViewTableItem(getActivity(), R.string.view_boiler_dhw_tank_stat));
        }

        if (bm.supports(BoilerParameter.COMBI_FLOW_SWITCH)) {
            items.add(combiFlowSwitch = new ViewTableItem(getActivity(), R.string.view_boiler_combi_flow_switch));
        }

        // Reset before the check so that a row from an earlier build is not updated when this
        // build leaves it out.
        proofOfClosure = null;
        Boolean proofOfClosurePresent = null;
        if (bm.supports(BoilerParameter.PROOF_OF_CLOSURE) && (bc != null)) {
            // The row is added only when the device reports proof of closure as present; null or
            // false leaves the field null.
            proofOfClosurePresent = ((AylaBoilerProperties) bc.getView()).getProofOfClosurePresent();
            if (proofOfClosurePresent != null && proofOfClosurePresent) {
                items.add(proofOfClosure = new ViewTableItem(getActivity(), R.string.view_boiler_proof_of_closure));
            }
        }
    }

    /**
     * Null shows the empty-value text; otherwise it shows the pump on/off texts. It is also used
     * for the three demand-driven thermostat and flow rows.
     */
    private void setPumpState(ViewTableItem item, Boolean isOn) {
        if (item != null) {
            if (null == isOn) {
                item.setValue(emptyValueText);
            }
            else {
                item.setValue((isOn)? pumpOnText : pumpOffText);
            }
        }
    }

    /**
     * Same null handling as setPumpState, but with the boiler switch on/off texts; used for
     * valves, switches, dampers and status flags.
     */
    private void setOnOffState(ViewTableItem item, Boolean isOn) {
        if (item != null) {
            if (null == isOn) {
                item.setValue(emptyValueText);
            } else {
                item.setValue((isOn)? boilerOnText : boilerOffText);
            }
        }
    }

    private void setPumpStateFromFloat(ViewTableItem item, Float pumpValue) {
        if (item != null) {
            if (null == pumpValue) {
                item.setValue(emptyValueText);
            }
            else {
                // The threshold is strict: 0.80 shows off and 0.81 shows on.
                String txt = (pumpValue > 0.80f) ? pumpOnText : pumpOffText;
                item.setValue(txt);
            }
        }
    }

    /**
     * Partial update. Every changed key goes to the sensor table first, then the switch recomputes
     * only the row tied to that key; keys without a case update only the sensor table.
     */
    @Override
    protected void onValuesChanged(int[] keysUpdated) {
        // The controller is used without a null check here, so it must be set whenever updates
        // arrive; a null view is still handled in each case.
        Disposable view = this.boilerController.getView();

        for (int nextKey : keysUpdated) {
            sensorTable.updateDatapoint(boilerController, nextKey);

            switch (nextKey) {
                case 261:
                    setIntegerValue(bmsVoltage, (view != null) ? ((AylaBoilerProperties)view).getBmsInputVoltage() : null);
                    break;

                case 290:
                    // One demand key updates all three demand-driven rows together, matching
                    // refreshAll.
                    HeatingConfig hc = (view != null) ? ((AylaBoilerProperties) view).getDemand() : null;
                    if (hc != null) {
                        setPumpState(shThermostat, hc.getHotWater());
                        setPumpState(dhwTankThermostat, hc.getSpaceHeat());
                        setPumpState(combiFlowSwitch, hc.getFrostProtection());
                    }
                    break;

                // Modulation and rate out both come from the power value, so one key refreshes
                // both rows; rate out uses the same 10 * 1000 scaling as refreshAll.
                case 303:
                    if (view == null) {
                        setPercentValue(modulation, null);
                        setPercentValue(rateOut, null);
                    }
                    else {
                        Float powerMaster = ((AylaBoilerProperties)view).getPowerMaster();
                        setPercentValue(modulation, powerMaster);
                        setIntegerValue(rateOut, (powerMaster != null) ? (int)(powerMaster * 10 * 1000) : null);
                    }
                    break;

                case 351:
                    setPercentOrRate(threeWayValve, (view != null) ? ((AylaBoilerProperties)view).getThreeWayValvePosition() : null, true);
                    break;

                // These rows have no data source, so their keys only reset them to the empty-value
                // text.
                case 517:
                    setPumpState(auxPumpStatus, null);
                    break;

                case 596:
                    setPumpState(secondaryPumpStatus, null);
                    break;

                case 598:
                    if (null != hotSurfaceCurrent) {
                        hotSurfaceCurrent.setValue(emptyValueText);
                    }
                    break;

                // Two keys map to the same proof-of-closure reading, so either one refreshes that
                // row.
                case 340:
                case 341:
                    Boolean proofOfClosureValue = (view != null) ? ((AylaBoilerProperties) view).getSwitchProofOfClosure() : null;
                    setOnOffState(proofOfClosure, proofOfClosureValue);
                    break;

                case 293:
                    setFormattedValue(fanSpeedActual, ViewUtil.getFanSpeedActual(1, boilerController));
                    break;

                case 294:
                    setFormattedValue(fanSpeedActual2, ViewUtil.getFanSpeedActual(2, boilerController));
                    break;

                case 295:
                    setFormattedValue(fanSpeedTarget, (view != null) ? ((AylaBoilerProperties)view).getFanTargetSpeed() : null);
                    break;

                case 296:
                    setFormattedValue(fanSpeedTarget2, (view != null) ? ((AylaBoilerProperties)view).getFanTargetSpeed2() : null);
                    break;

                case 297:
                    setOnOffState(flueDamperOutput, (view != null) ? ((AylaBoilerProperties)view).getFlueDamperOutput() : null);
                    break;

                case 298:
                    setTemperatureValue(loopTemp1, (view != null) ? ((AylaBoilerProperties)view).getLoopTemp1() : null);
                    break;

                case 299:
                    setTemperatureValue(loopTemp2, (view != null) ? ((AylaBoilerProperties)view).getLoopTemp2() : null);
                    break;

                case 300:
                    setTemperatureValue(loopTemp3, (view != null) ? ((AylaBoilerProperties)view).getLoopTemp3() : null);
                    break;

                case 301:
                    setOnOffState(mrhlStatus, (view != null) ? ((AylaBoilerProperties)view).getMrhlStatus() : null);
                    break;

                case 306:
                    setIntegerValue(pumpInput, (view != null) ? ((AylaBoilerProperties)view).getPumpInputVoltage() : null);
                    break;

                case 307:
                    setIntegerValue(pumpOutput, (view != null) ? ((AylaBoilerProperties)view).getPumpOutputVoltage() : null);
                    break;

                case 308:
                    setPumpStateFromFloat(systemPump, (view != null) ? ((AylaBoilerProperties)view).getPumpStatusSystem() : null);
                    break;

                case 309:
                    setPumpStateFromFloat(dhwRecircPump, (view != null) ? ((AylaBoilerProperties)view).getPumpStatusDhwRecirc() : null);
                    break;

                case 310:
                    setPumpStateFromFloat(dhwPump, (view != null) ? ((AylaBoilerProperties)view).getPumpStatusDhw() : null);
                    break;

                case 311:
                    setPumpStateFromFloat(boilerPump, (view != null) ? ((AylaBoilerProperties)view).getPumpStatusBoiler() : null);
                    break;

                case 312:
                    setOnOffState(pilotValveStatus, (view != null) ? ((AylaBoilerProperties)view).getSwitchPilotValve() : null);
                    break;

                case 313:
                    // The model is checked again on every update so the shared row keeps the same
                    // text style that refreshAll and onViewCreated chose.
                    if (boilerController.getBoilerType().supports(BoilerParameter.LOUVER_RELAY_AS_DIVERTER_VALVE)) {
                        setDiverterPosition(diverterOrLouverItem, (view != null) ? ((AylaBoilerProperties)view).getSwitchLouverRelay() : null);
                    }
                    else {
                        setOnOffState(diverterOrLouverItem, (view != null) ? ((AylaBoilerProperties)view).getSwitchLouverRelay() : null);
                    }
                    break;

                case 314:
                    setOnOffState(auxLimitSwitch, (view != null) ? ((AylaBoilerProperties)view).getSwitchLouver() : null);
                    break;

                case 315:
                    setOnOffState(gasValve1, (view != null) ? ((AylaBoilerProperties)view).getSwitchGasValve() : null);
                    break;

                case 316:
                    setOnOffState(gasValve2, (view != null) ? ((AylaBoilerProperties)view).getSwitchGasValve2() : null);
                    break;

                case 317:
                    setOnOffState(gasPressureSwitch, (view != null) ? ((AylaBoilerProperties)view).getSwitchGasPressure() : null);
                    break;

                case 318:
                    setOnOffState(flueDamperProving, (view != null) ? ((AylaBoilerProperties)view).getSwitchFlueDamperProving() : null);
                    break;

                case 319:
                    setOnOffState(flowSwitch, (view != null) ? ((AylaBoilerProperties)view).getSwitchFlow() : null);
                    break;

                case 320:
                    setOnOffState(fanProvingSwitch1, (view != null) ? ((AylaBoilerProperties)view).getSwitchFanProving1() : null);
                    break;

                case 321:
                    setOnOffState(fanProvingSwitch2, (view != null) ? ((AylaBoilerProperties)view).getSwitchFanProving2() : null);
                    break;

                case 322:
                    setOnOffState(airDamperProving, (view != null) ? ((AylaBoilerProperties)view).getSwitchDamperProving() : null);
                    break;

                case 323:
                    setOnOffState(airDamper, (view != null) ? ((AylaBoilerProperties)view).getSwitchDamperOutput() : null);
                    break;

                case 324:
                    setOnOffState(blockedDrain, (view != null) ? ((AylaBoilerProperties)view).getSwitchBlockedDrain() : null);
                    break;

                case 325:
                    setOnOffState(airPressureSwitch, (view != null) ? ((AylaBoilerProperties)view).getSwitchAirPressure() : null);
                    break;

                case 326:
                    setOnOffState(airFilterSwitch, (view != null) ? ((AylaBoilerProperties)view).getSwitchAirFilter() : null);
                    break;

                default:
                    break; // Do nothing
            }
        }
    }

    /**
     * Formats fan speeds through the RPM formatter with its unit, and shows the empty-value text
     * for null.
     */
    private void setFormattedValue(ViewTableItem item, Integer value) {
        if (null == item) {
            return;
        }

        if (null == value) {
            item.setValue(emptyValueText);
        }
        else {
            item.setValue(integerFormatter.formatWithUnit(value));
        }
    }

    /**
     * Uses the zero-decimal percent form, so 0.456 shows as 46 with the percent unit.
     */
    private void setPercentValue(ViewTableItem item, Float percentage) {
        setPercentOrRate(item, percentage, false);
    }

    /**
     * The flag chooses between the one-decimal form (true) and the zero-decimal form (false); both
     * scale the fraction by 100 and append the percent unit.
     */
    private void setPercentOrRate(ViewTableItem item, Float value, Boolean isPercent) {
        if (null == item) {
            return;
        }

        if (null == value) {
            item.setValue(emptyValueText);
        }
        else {
            // For example, a value of 0.5 shows as 50.0 with the unit when the flag is true, and
            // 50 with the unit when it is false.
            item.setValue(isPercent ? percentFormatter.formatWithUnit(value) : percentFormatter.formatValue(value));
        }
    }

    /**
     * True shows the SH position text and false shows the DHW text; null shows the empty-value
     * text.
     */
    private void setDiverterPosition(ViewTableItem item, Boolean firstPosition) {
        if (item == null) {
            return;
        }

        if (null == firstPosition) {
            item.setValue(emptyValueText);
        }
        else {
            item.setValue(firstPosition ? diverterShText : diverterDhwText);
        }
    }
}
