/*
 * Shows a boiler's modulation level, fan speeds, flame current, temperatures and air-damper
 * switches in a table whose rows depend on the boiler type. onCreateView records the boiler type
 * from the controller, and onViewCreated then builds only the rows that type supports, storing
 * each in a field and in the items list. refreshAll fills every row from the controller's view
 * data, or blanks them all when there is none, while onValuesChanged updates only the rows whose
 * property codes changed. Rows that were never created stay null, and every setter returns early
 * on a null item, so both update paths can address every field unconditionally.
 */
package com.norberex.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.ayla.boiler.AylaDevice2;
import com.norberex.boiler.HeatingConfig;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.MicroampFormatter;
import com.norberex.ui.RpmFormatter;
import com.norberex.ui.Strings;
import com.norberex.ui.ValueFormatter;
import com.norberex.ui.views.CascadePercentView;

import app.limits.RangeProvider;
import common.display.util.ViewUtil;
import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;

import java.util.ArrayList;

public class ModulationFragment extends BaseViewFragment
{
    TableLayout modulationTable;
    private CascadePercentView totalModulationView;
    private CascadePercentView lowerModulationView;
    private CascadePercentView thirdModulationView;

    private ViewTableItem fanSpeedActualItem;
    private ViewTableItem fanSpeedTargetItem;
    private ViewTableItem fanSpeedActual2Item;
    private ViewTableItem fanSpeedTarget2Item;
    private ViewTableItem flameCurrentItem;
    private ViewTableItem flameCurrent2Item;

    private ViewTableItem loopTemp1Item;
    private ViewTableItem loopTemp2Item;
    private ViewTableItem loopTemp3Item;

    private ViewTableItem outletTempItem;
    private ViewTableItem deltaTItem;
    private ViewTableItem inletTempItem;
    private ViewTableItem flueTempItem;
    private ViewTableItem systemTempItem;
    private ViewTableItem systemTargetTempItem;
    private ViewTableItem dhwTankTempItem;

    private ViewTableItem airDamperProvingItem;
    private ViewTableItem airDamperOutputItem;

    /**
     * Temperature formatter, fetched once from the Analytics singleton when the fragment is
     * constructed; it formats every temperature row and the delta T row.
     */
    private final ValueFormatter numberFormatter = Analytics.getInstance().getTemperatureFormatter();
    /**
     * Formats flame current through formatWithUnit in setItemValue.
     */
    private final MicroampFormatter integerFormatter = new MicroampFormatter();
    /**
     * Formats fan speeds in setItemSensorValue.
     */
    private final RpmFormatter sensorFormatter = new RpmFormatter();


    /**
     * Resolved once at construction; the same text stands for any missing, out-of-range or not yet
     * received value in every row type.
     */
    private final String emptyValue = Strings.getString(R.string.empty_value);
    private final String switchOnText = Strings.getString(R.string.view_boiler_switch_on);
    private final String switchOffText = Strings.getString(R.string.view_boiler_switch_off);

    /**
     * Rows in the order they were added in onViewCreated, which is the order handed to fillTable
     * on each refresh.
     */
    private ArrayList<ViewTableItem> items = new ArrayList<>();
    /**
     * Set in onCreateView, and UNKNOWN when no controller is attached at that time; onViewCreated
     * reads it to decide which rows exist.
     */
    BoilerModel boilerType;

    /**
     * A null item means the row was not created for this boiler type, so the call does nothing.
     * The range is checked on the raw value, before LimitUtil.toDisplay. A missing or out-of-range
     * value shows the empty value.
     */
    private void setFormattedItemValue(ViewTableItem item, Integer value, RangeProvider.Range range) {
        if (item == null) return;

        // A null value and a value outside its range are both shown as the empty value, so the row
        // never shows a partial or invalid reading.
        if (value == null) {
            item.setValue(emptyValue);
        } else if (range != null && ! range.contains(value)) {
            item.setValue(emptyValue);
        } else {
            // Only in-range raw values reach LimitUtil.toDisplay, so the range test never sees
            // converted numbers.
            item.setValue(numberFormatter.formatValue(LimitUtil.toDisplay(value)));
        }
    }

    @Override
    protected void refreshAll() {
        // getView is read again on the next line rather than reused, so both calls must return the
        // same object for the cast below to match the check.
        if (boilerController != null && boilerController.getView() != null) {
            Disposable viewData = boilerController.getView();
            RangeProvider rangeProvider = boilerController.getDisplay();

            // The view data is cast to AylaBoilerProperties, so any non-null view object must be
            // of that type or this cast throws.
            AylaBoilerProperties boilerData = (AylaBoilerProperties)viewData;

            if (totalModulationView != null) {
                Float totalPower = boilerData.getPowerMaster();
                totalModulationView.setFraction(totalPower);
            }
            if (lowerModulationView != null) {
                Float lowerPower = boilerData.getPowerMaster2();
                lowerModulationView.setFraction(lowerPower);
            }
            if (thirdModulationView != null) {
                // The third modulation view is always given a null fraction in this path, whatever
                // the boiler reports.
                Float thirdPower = null;
                thirdModulationView.setFraction(thirdPower);
            }

            // Flame current rows use setItemValue, which keeps the raw integer and adds a unit
            // instead of converting it for display.
            setItemValue(flameCurrentItem, boilerData.getSensorFlameCurrent(), rangeProvider.getRangeForCode(338));
            setItemValue(flameCurrent2Item, boilerData.getSensorFlameCurrent2(), rangeProvider.getRangeForCode(339));

            // Delta T is recomputed from the same inlet and outlet readings that fill their own
            // rows below.
            updateDeltaT(boilerData.getSensorInletTemp(), boilerData.getSensorOutletTemp(), rangeProvider);

            // The actual fan speed is taken from ViewUtil via the controller, while the target
            // speed comes straight from the view data.
            setItemSensorValue(fanSpeedActualItem, ViewUtil.getFanSpeedActual(1, boilerController));
            setItemSensorValue(fanSpeedTargetItem, boilerData.getFanTargetSpeed());
            setItemSensorValue(fanSpeedActual2Item, ViewUtil.getFanSpeedActual(2, boilerController));
            setItemSensorValue(fanSpeedTarget2Item, boilerData.getFanTargetSpeed2());

            setFormattedItemValue(inletTempItem, boilerData.getSensorInletTemp(), rangeProvider.getRangeForCode(335));
            setFormattedItemValue(outletTempItem, boilerData.getSensorOutletTemp(), rangeProvider.getRangeForCode(333));
            setFormattedItemValue(flueTempItem, boilerData.getSensorFlueTemp(), rangeProvider.getRangeForCode(337));
            setFormattedItemValue(systemTempItem, boilerData.getSensorSystemTemp(), rangeProvider.getRangeForCode(328));
            // The target row shows getActiveModulation's result, so it reads empty whenever there
            // is no relevant heating demand, even if a setpoint exists.
            setFormattedItemValue(systemTargetTempItem, getActiveModulation(viewData), rangeProvider.getRangeForCode(327));
            setFormattedItemValue(dhwTankTempItem, boilerData.getSensorHwgTemp(), rangeProvider.getRangeForCode(336));

            // loop temps
            setFormattedItemValue(loopTemp1Item, boilerData.getLoopTemp1(), rangeProvider.getRangeForCode(298));
            setFormattedItemValue(loopTemp2Item, boilerData.getLoopTemp2(), rangeProvider.getRangeForCode(299));
            setFormattedItemValue(loopTemp3Item, boilerData.getLoopTemp3(), rangeProvider.getRangeForCode(300));

            setItemSwitchState(airDamperOutputItem, boilerData.getSwitchDamperOutput());
            setItemSwitchState(airDamperProvingItem, boilerData.getSwitchDamperProving());
            // Called after all values are set, so the table reflects this pass in full.
            fillTable(modulationTable, items);
        } else {
            // Without view data every row is blanked, so values from an earlier controller or
            // session do not linger on screen.
            if (totalModulationView != null) {
                totalModulationView.setFraction((Float) null);
            }
            if (lowerModulationView != null) {
                lowerModulationView.setFraction((Float) null);
            }
            if (thirdModulationView != null) {
                thirdModulationView.setFraction((Float) null);
            }

            setItemValue(flameCurrentItem, null, null);
            setItemValue(flameCurrent2Item, null, null);

            // The range provider is only read when both temperatures are non-null, so passing null
            // here is never dereferenced.
            updateDeltaT(null, null, null);

            setItemSensorValue(fanSpeedActualItem, null);
            setItemSensorValue(fanSpeedTargetItem, null);
            setItemSensorValue(fanSpeedActual2Item, null);
            setItemSensorValue(fanSpeedTarget2Item, null);

            // inlet, outlet, flue, and system temps
            setFormattedItemValue(inletTempItem, null, null);
            setFormattedItemValue(outletTempItem, null, null);
            setFormattedItemValue(flueTempItem, null, null);
            setFormattedItemValue(systemTempItem, null, null);

            setFormattedItemValue(systemTargetTempItem, null, null);
            setFormattedItemValue(dhwTankTempItem, null, null);

            // loop temps
            setFormattedItemValue(loopTemp1Item, null, null);
            setFormattedItemValue(loopTemp2Item, null, null);
            setFormattedItemValue(loopTemp3Item, null, null);


            setItemSwitchState(airDamperOutputItem, null);
            setItemSwitchState(airDamperProvingItem, null);

            fillTable(modulationTable, items);
        }
    }

    /**
     * Returns the active setpoint only when the boiler's current demand is one the row should
     * show, and null otherwise. A null view, a null demand or no matching demand all yield null,
     * which the row shows as empty.
     */
    static Integer getActiveModulation(Disposable viewData) {
        if (viewData == null) return null;
        AylaBoilerProperties boilerData = (AylaBoilerProperties)viewData;
        HeatingConfig demand = boilerData.getDemand();

        if (demand == null) return null;

        Boolean isWaterHeater = boilerData.getIsWaterHeater();
        // A missing water-heater flag is treated as false, so such boilers fall through to the
        // any-demand test.
        isWaterHeater = (isWaterHeater == null) ? false : isWaterHeater;

        // Water heaters count only space-heat demand, while other boilers count any demand. For
        // example, a water heater with hot-water demand but no space-heat demand returns null,
        // while a non-water-heater with that same demand returns the setpoint.
        boolean showFlameLevel =
                isWaterHeater ? demand.getSpaceHeat() : demand.hasAnyDemand();

        return showFlameLevel ? boilerData.getSetpointActive() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured here because onViewCreated, which the framework runs after this method, calls
        // boilerType.supports and needs a non-null model.
        boilerType = boilerController != null ? boilerController.getBoilerType() : BoilerModel.UNKNOWN;

        // attachToRoot is false so the container adds the view itself.
        return inflater.inflate(R.layout.view_modulation_fragment, container, false);
    }

    @Override
    public String toString() {
        return Strings.getString(R.string.view_modulation_name);

    }

    @Override
    protected void onStopView() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Analytics.getInstance().trackScreen(getActivity(), "View Modulation", ModulationFragment.class);

        modulationTable = (TableLayout)view.findViewById(R.id.modulationTable);

        // The list outlives the view, so clearing it stops rows from an earlier view creation from
        // being kept alongside the new ones.
        items.clear();

        // The total modulation view is always looked up; it is only hidden, not dropped, when a
        // second modulation indicator is supported.
        totalModulationView = (CascadePercentView)view.findViewById(R.id.totalModulation);

        // With a second modulation indicator, the total block is hidden and the lower block shown,
        // and only in that case is lowerModulationView assigned.
        if (boilerType.supports(BoilerParameter.MODULATION_INDICATOR_2)) {

            // hide the total modulation block and show the lower modulation block
            LinearLayout totalBlock = (LinearLayout)view.findViewById(R.id.totalModulationBlock);
            totalBlock.setVisibility(View.GONE);
            lowerModulationView = (CascadePercentView)view.findViewById(R.id.lowerModulation);

            LinearLayout lowerBlock = (LinearLayout)view.findViewById(R.id.lowerModulationBlock);
            lowerBlock.setVisibility(View.VISIBLE);

            if (boilerController != null) {
                AylaDevice2 boiler = ((AylaDevice2)boilerController);
                if (boiler == null) throw new NullPointerException();
            }
        }

        // A second fan gives four numbered fan rows; otherwise two unnumbered rows are built and
        // the second-fan fields are not assigned here.
        if (boilerType.supports(BoilerParameter.FAN_2)) {
            fanSpeedActualItem = new ViewTableItem(getActivity(), R.string.view_modulation_fan_speed_actual1);
            items.add(fanSpeedActualItem);
            fanSpeedTargetItem = new ViewTableItem(getActivity(), R.string.view_modulation_fan_speed_target1);
            items.add(fanSpeedTargetItem);
            fanSpeedActual2Item = new ViewTableItem(getActivity(), R.string.view_modulation_fan_speed_actual2);
            items.add(fanSpeedActual2Item);
            fanSpeedTarget2Item = new ViewTableItem(getActivity(), R.string.view_modulation_fan_speed_target2);
            items.add(fanSpeedTarget2Item);
        } else {
            fanSpeedActualItem = new ViewTableItem(getActivity(), R.string.view_modulation_fan_speed_actual);
            items.add(fanSpeedActualItem);
            fanSpeedTargetItem = new ViewTableItem(getActivity(), R.string.view_modulation_fan_speed_target);
            items.add(fanSpeedTargetItem);
        }
        // Same pattern for flame current: two numbered rows with a second sensor, otherwise one
        // unnumbered row.
        if (boilerType.supports(BoilerParameter.FLAME_CURRENT_2)) {
            flameCurrentItem = new ViewTableItem(getActivity(), R.string.view_modulation_flame_current1);
            items.add(flameCurrentItem);
            flameCurrent2Item = new ViewTableItem(getActivity(), R.string.view_modulation_flame_current2);
            items.add(flameCurrent2Item);
        } else {
            flameCurrentItem = new ViewTableItem(getActivity(), R.string.view_modulation_flame_current);
            items.add(flameCurrentItem);
        }

        if (boilerType.supports(BoilerParameter.LOOP_TEMPS)) {
            loopTemp1Item = new ViewTableItem(getActivity(), R.string.view_modulation_loop_temp1);
            items.add(loopTemp1Item);

            loopTemp2Item = new ViewTableItem(getActivity(), R.string.view_modulation_loop_temp2);
            items.add(loopTemp2Item);

            loopTemp3Item = new ViewTableItem(getActivity(), R.string.view_modulation_loop_temp3);
            items.add(loopTemp3Item);
        }

        // temperatures
        outletTempItem = new ViewTableItem(getActivity(), R.string.view_modulation_outlet_temp);
        items.add(outletTempItem);

        deltaTItem = new ViewTableItem(getActivity(), R.string.view_modulation_delta_t);
        items.add(deltaTItem);

        inletTempItem = new ViewTableItem(getActivity(), R.string.view_modulation_inlet_temp);
        items.add(inletTempItem);

        flueTempItem = new ViewTableItem(getActivity(), R.string.view_modulation_flue_temp);
        items.add(flueTempItem);

        if (boilerType.supports(BoilerParameter.SYSTEM_SUPPLY_TEMP)) {
            systemTempItem = new ViewTableItem(getActivity(), R.string.view_modulation_system_temp);
            items.add(systemTempItem);
        }

        // With a water heater pane, the target row gets a unit-aware tank-setpoint label plus a
        // separate tank temperature row; otherwise it keeps the system-target label and
        // dhwTankTempItem is not created here.
        if (boilerType.supports(BoilerParameter.WATER_HEATER_PANE)) {
            systemTargetTempItem = new ViewTableItem(getActivity());
            systemTargetTempItem.setLabel(Strings.getUnitString(R.string.sensor_dhw_temp_tank_setpoint, boilerType));
            items.add(systemTargetTempItem);
            dhwTankTempItem = new ViewTableItem(getActivity());
            dhwTankTempItem.setLabel(Strings.getUnitString(R.string.sensor_dhw_temp_tank, boilerType));
            items.add(dhwTankTempItem);
        } else {
            systemTargetTempItem = new ViewTableItem(getActivity(), R.string.view_modulation_system_target_temp);
            items.add(systemTargetTempItem);
        }


        // switches and 3-way valve
        if (boilerType.supports(BoilerParameter.AIR_DAMPER)) {
            airDamperProvingItem = new ViewTableItem(getActivity(), R.string.view_boiler_air_damper_proving_switch);
            items.add(airDamperProvingItem);

            airDamperOutputItem = new ViewTableItem(getActivity(), R.string.view_boiler_air_damper_output);
            items.add(airDamperOutputItem);
        }
        boilerType.supports(BoilerParameter.THREE_WAY_VALVE);
    }

    /**
     * Flame current rows follow the same null and range rules as setFormattedItemValue, but the
     * raw value is formatted with its unit and is not passed through LimitUtil.toDisplay.
     */
    private void setItemValue(ViewTableItem item, Integer value, RangeProvider.Range range) {
        if (item == null) return;

        if (value == null) {
            item.setValue(emptyValue);
        } else if (range != null && ! range.contains(value)) {
            item.setValue(emptyValue);
        } else {
            item.setValue(integerFormatter.formatWithUnit(value));
        }
    }
    /**
     * Delta T is outlet minus inlet, and it is shown only when both readings are present and
     * neither falls outside its range. For example, inlet 120 and outlet 140 give 20, formatted
     * directly without LimitUtil.toDisplay, and inlet 150 with outlet 140 gives -10.
     */
    private void updateDeltaT(Integer inlet, Integer outlet, RangeProvider rp) {
        if (deltaTItem == null) return;

        if (inlet == null || outlet == null) {
            deltaTItem.setValue(emptyValue);
        } else {
            // The inlet and outlet ranges are fetched on each call, so a change in either limit
            // takes effect on the next update.
            RangeProvider.Range inletRange = rp.getRangeForSetting(335);
            RangeProvider.Range outletRange = rp.getRangeForSetting(333);
            // Because && binds tighter than ||, each range only rejects its own reading, and a
            // missing range rejects nothing.
            if (inletRange != null && ! inletRange.contains(inlet) ||
                    outletRange != null && ! outletRange.contains(outlet) ) {
                deltaTItem.setValue(emptyValue);
            } else{
                int deltaT = outlet - inlet;
                deltaTItem.setValue(numberFormatter.formatValue(deltaT));
            }
        }
    }

    /**
     * Fan speeds have no range check; any non-null value is formatted and shown.
     */
    private void setItemSensorValue(ViewTableItem item, Integer value) {
        if (item == null) return;

        if (value == null) {
            item.setValue(emptyValue);
        } else {
            item.setValue(sensorFormatter.formatValue(value));
        }
    }

    /**
     * A null state shows the empty value; otherwise the on or off text is shown.
     */
    private void setItemSwitchState(ViewTableItem item, Boolean value) {
        if (item == null) return;

        if (value == null) {
            item.setValue(emptyValue);
        } else {
            item.setValue(value ? switchOnText : switchOffText);
        }
    }

    @Override
    protected void onValuesChanged(int[] changed) {
        if (boilerController == null) return;
        Disposable viewData = boilerController.getView();
        if (viewData == null) return;

        // Same cast as in refreshAll, so the view data must be an AylaBoilerProperties.
        AylaBoilerProperties boilerData = (AylaBoilerProperties) viewData;

        RangeProvider rp = boilerController.getDisplay();

        // each entry is the code of a boiler property whose value changed
        for(int address : changed) {
            // The range is looked up for every changed code, even codes with no matching case
            // below.
            RangeProvider.Range range = rp.getRangeForCode(address);

            // Codes without a case are ignored, so a changed value only shows if its code is
            // listed here or a later refreshAll runs.
            switch (address) {
                case 303:
                    if (totalModulationView != null) {
                        Float totalPower = boilerData.getPowerMaster();
                        totalModulationView.setFraction(totalPower);
                    }
                    break;
                case 304:
                    if (lowerModulationView != null) {
                        Float lowerPower = boilerData.getPowerMaster2();
                        lowerModulationView.setFraction(lowerPower);
                    }
                    break;
                case 523:
                    if (thirdModulationView != null) {
                        Float thirdPower = null;
                        thirdModulationView.setFraction(thirdPower);
                    }
                    break;
                case 338:
                    setItemValue(flameCurrentItem, boilerData.getSensorFlameCurrent(), range);
                    break;
                case 339:
                    setItemValue(flameCurrent2Item, boilerData.getSensorFlameCurrent2(), range);
                    break;
                // An inlet or outlet change also recomputes delta T, since it depends on both
                // readings.
                case 335:
                    setFormattedItemValue(inletTempItem, boilerData.getSensorInletTemp(), range);
                    updateDeltaT(boilerData.getSensorInletTemp(), boilerData.getSensorOutletTemp(), rp);
                    break;
                case 333:
                    setFormattedItemValue(outletTempItem, boilerData.getSensorOutletTemp(), range);
                    updateDeltaT(boilerData.getSensorInletTemp(), boilerData.getSensorOutletTemp(), rp);
                    break;
                case 337:
                    setFormattedItemValue(flueTempItem, boilerData.getSensorFlueTemp(), range);
                    break;
                case 328:
                    setFormattedItemValue(systemTempItem, boilerData.getSensorSystemTemp(), range);
                    break;
                // The target row takes getActiveModulation's result, the same as in refreshAll.
                case 327:
                    setFormattedItemValue(systemTargetTempItem, getActiveModulation(viewData), range);
                    break;
                case 336:
                    setFormattedItemValue(dhwTankTempItem, boilerData.getSensorHwgTemp(), range);
                    break;
                // Fan speed cases ignore the fetched range, because setItemSensorValue has no
                // range parameter.
                case 293:
                    setItemSensorValue(fanSpeedActualItem, ViewUtil.getFanSpeedActual(1, boilerController));
                    break;
                case 294:
                    setItemSensorValue(fanSpeedActual2Item, ViewUtil.getFanSpeedActual(2, boilerController));
                    break;
                case 295:
                    setItemSensorValue(fanSpeedTargetItem, boilerData.getFanTargetSpeed());
                    break;
                case 296:
                    setItemSensorValue(fanSpeedTarget2Item, boilerData.getFanTargetSpeed2());
                    break;
                case 298:
                    setFormattedItemValue(loopTemp1Item, boilerData.getLoopTemp1(), range);
                    break;
                case 299:
                    setFormattedItemValue(loopTemp2Item, boilerData.getLoopTemp2(), range);
                    break;
                case 300:
                    setFormattedItemValue(loopTemp3Item, boilerData.getLoopTemp3(), range);
                    break;
                case 323:
                    setItemSwitchState(airDamperOutputItem, boilerData.getSwitchDamperOutput());
                    break;
                case 322:
                    setItemSwitchState(airDamperProvingItem, boilerData.getSwitchDamperProving());
                    break;
            }
        }
    }
}
