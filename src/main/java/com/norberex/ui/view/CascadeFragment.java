/*
 * Shows a cascade boiler screen: a table of temperatures, voltage and timers, plus bar views for a
 * total, a leader and seven following modules. onCreateView picks one of two layouts from the
 * boiler type. onViewCreated stores the widgets, then removes or blanks those the type does not
 * support and nulls their fields, so every setter here skips a null item. refreshAll redraws
 * everything from the controller's properties, while onValuesChanged redraws only the widgets tied
 * to each changed code. Values are read by casting the controller's view to AylaBoilerProperties,
 * and missing or out-of-range values show the empty placeholder.
 */
package com.norberex.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.Measurement;
import com.norberex.boiler.Zone;
import com.norberex.boiler.device.Disposable;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.ValueFormatter;
import com.norberex.ui.VoltageFormatter;
import com.norberex.ui.views.CascadeInfoView;

import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;
import app.limits.RangeProvider;
import app.limits.RangeProvider.Range;

import java.util.ArrayList;
import java.util.List;

public class CascadeFragment extends BaseViewFragment {
    private ViewTableItem hwTempActualItem;
    private ViewTableItem hwTempTargetItem;
    private ViewTableItem systemTempActualItem;
    private ViewTableItem bmsVoltageItem;
    private ViewTableItem systemTempTargetItem;
    private ViewTableItem returnTempItem;
    private ViewTableItem nextBoilerTimeItem;
    private ViewTableItem outdoorAirTempItem;
    private ViewTableItem cascadeTimerItem;
    private ViewTableItem cascadeMaxCondSetpointItem;
    private ViewTableItem cascadeMaxNonCondSetpointItem;
    private CascadeInfoView total;
    private CascadeInfoView leader;
    private CascadeInfoView slave1;
    private CascadeInfoView slave2;
    private CascadeInfoView slave3;
    private CascadeInfoView slave4;
    private CascadeInfoView slave5;
    private CascadeInfoView slave6;
    private CascadeInfoView slave7;
    private TextView disabledText;
    private TableLayout cascadeLayout;
    private TableLayout tableLayout;
    private LinearLayout legend;

    /**
     * Boiler type taken in onCreateView and read again in onViewCreated, so the inflated layout
     * and the pruning of widgets follow the same type; UNKNOWN when there is no controller.
     */
    private BoilerModel boilerType;

    /**
     * Placeholder text for missing or out-of-range values, resolved once when the fragment is
     * constructed.
     */
    private final String emptyValue = Strings.getString(R.string.empty_value);

    /**
     * Formats temperatures in setFilteredValue after LimitUtil.toDisplay; taken from the Analytics
     * singleton at construction.
     */
    private final ValueFormatter valueFormatter = Analytics.getInstance().getTemperatureFormatter();
    /**
     * Used only by setIntegerText, which here serves the BMS input voltage alone.
     */
    private final VoltageFormatter enumFormatter = new VoltageFormatter(1);

    /**
     * Unit text appended by setSecondsValue.
     */
    private final String secondsUnit = Strings.getString(R.string.unit_seconds);
    /**
     * Holds slave1 to slave7 in that order, so list index i matches the module index i passed to
     * getBoilerOutput, getCascadePowerSlave and getBoilerRunState. It is filled in onViewCreated
     * and is empty until then.
     */
    private final List<CascadeInfoView> cascadeViews = new ArrayList<>();

    /*
     * Update the leader module percentage and graph.
     */
    private void updateLeader() {
        // Without a controller both stay null and are still passed to setPercent.
        Measurement output = null;
        Float powerMaster = null;

        if (boilerController != null) {
            // The leader uses the getters without an index, while the following modules use the
            // indexed ones with 0 to 6.
            output = ((AylaBoilerProperties) boilerController.getView()).getBoilerOutput();
            powerMaster = ((AylaBoilerProperties) boilerController.getView()).getPowerMaster();
        }

        leader.setPercent(output, powerMaster);
    }

    /*
     * Update the total percentage and graph from the leader and all present
     * cascade modules.
     */
    private void updateTotal() {
        // Without a controller nothing is written, so the total view keeps whatever it last
        // showed.
        if (boilerController != null) {
            final AylaBoilerProperties props = (AylaBoilerProperties) boilerController.getView();
            final Float powerMaster = props.getPowerMaster();
            if (powerMaster == null) {
                // If power master is not specified we cannot calculate total
                return;
            }

            Measurement measurement = props.getBoilerOutput();

            // The leader always counts toward totalCount, even when its measurement is null; power
            // and totalPower start from its output, or 0 if it is absent.
            int runningCount = 0;
            int totalCount = 1;
            int power = (measurement == null) ? 0 : measurement.getValue();
            // Weighted sum in which each unit adds its output times its power value, truncated to
            // int. Example: leader output 50 with powerMaster 2.0 gives 100.
            int totalPower = (int) (powerMaster * power);

            if (measurement != null && measurement.isValid())
                runningCount++;

            // Up to seven modules follow the leader
            for (int i = 0; i < 7; i++) {
                final Float modulePower = props.getCascadePowerSlave(i);
                measurement = props.getBoilerOutput(i);
                // Only modules that are present are counted
                if (measurement != null && measurement.isFlagged()) {
                    totalCount++;
                    power += measurement.getValue();
                    // A present module with no power value still adds its output to power but adds
                    // nothing to totalPower, which pulls the average down. Example: a module at 30
                    // with power 1.0 makes power 80 and totalPower 130.
                    totalPower += modulePower == null ? 0 : (int) (modulePower * measurement.getValue());

                    if (measurement.isValid())
                        runningCount++;
                }
            }

            // The second argument is true only when more than half of the counted units are valid.
            // Integer division means 1 valid of 2 gives false (1 > 1 fails), while 2 of 3 gives
            // true.
            Measurement totalMeasurement = new Measurement(power, runningCount > (totalCount / 2), true);
            // Output-weighted average of the power values, and 0 when total output is 0 so there
            // is no division by zero. Continuing the example, 130 / 80 gives 1.625.
            float percentage = (power == 0) ? 0 : ((float) totalPower / (float) power);

            total.setPercent(totalMeasurement, percentage);
        }
    }

    /**
     * Writes an integer through the voltage formatter, or the placeholder on null; a null item,
     * one removed or unsupported in onViewCreated, is skipped.
     */
    private void setIntegerText(ViewTableItem item, final Integer value) {
        if ((item != null)) {
            String valueStr;
            if (value == null) {
                valueStr = emptyValue;
            } else {
                valueStr = enumFormatter.formatWithUnit(value);
            }

            item.setValue(valueStr);
        }
    }

    /**
     * Redraws the cascade view at index 0 to 6 in one of two modes, chosen by the current boiler
     * type. With modulation support it needs a present measurement and a power value and shows a
     * percentage. Otherwise it needs a present measurement and a run state and shows a status.
     * Failing either test makes the view INVISIBLE, so its slot keeps its place in the layout.
     */
    private void updateCascadeModule(final int index) {
        // With no controller, measurement stays null, so both branches hide the view.
        BoilerModel type = BoilerModel.UNKNOWN;
        Measurement measurement = null;
        Float modulePower = null;
        Zone state = null;

        if (boilerController != null) {
            measurement = ((AylaBoilerProperties) boilerController.getView()).getBoilerOutput(index);
            modulePower = ((AylaBoilerProperties) boilerController.getView()).getCascadePowerSlave(index);
            state = ((AylaBoilerProperties) boilerController.getView()).getBoilerRunState(index);
            type = boilerController.getBoilerType();
        }

        // The same parameter decides in onCreateView whether the modulations layout is inflated.
        if (type.supports(BoilerParameter.CASCADE_MODULATIONS)) {
            if (modulePower != null && measurement != null && measurement.isFlagged()) {
                cascadeViews.get(index).setVisibility(View.VISIBLE);
                cascadeViews.get(index).setPercent(measurement, modulePower);
            } else {
                cascadeViews.get(index).setVisibility(View.INVISIBLE);
            }
        } else {
            if (measurement != null && state != null && measurement.isFlagged()) {
                cascadeViews.get(index).setVisibility(View.VISIBLE);
                cascadeViews.get(index).setStatus(measurement, state);
            } else {
                cascadeViews.get(index).setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Full redraw. Without a controller every table item shows the placeholder. With one, each
     * item is read and checked against the range for the same code that onValuesChanged uses for
     * that item. The bar views are redrawn in both cases, after the table.
     */
    @Override
    protected void refreshAll() {
        if (boilerController == null) {
            setFilteredValue(hwTempActualItem, null, null);
            setFilteredValue(hwTempTargetItem, null, null);
            setFilteredValue(systemTempActualItem, null, null);
            setFilteredValue(systemTempTargetItem, null, null);
            setFilteredValue(returnTempItem, null, null);
            setFilteredValue(outdoorAirTempItem, null, null);
            setFilteredValue(cascadeMaxCondSetpointItem, null, null);
            setFilteredValue(cascadeMaxNonCondSetpointItem, null, null);
            setIntegerText(bmsVoltageItem, null);
            setSecondsValue(nextBoilerTimeItem, (Integer) null);
            setSecondsValue(cascadeTimerItem, (Integer) null);
        } else {
            final Disposable view = boilerController.getView();
            // Supplies the valid range for each value code, used by setFilteredValue.
            final RangeProvider limits = boilerController.getDisplay();
            final AylaBoilerProperties boilerProps = (AylaBoilerProperties) view;

            setFilteredValue(hwTempActualItem, boilerProps.getSensorHwgTemp(),
                    limits.getRangeForCode(336));
            setFilteredValue(hwTempTargetItem, boilerProps.getSetpointHwTankTemp(),
                    limits.getRangeForCode(103));
            setFilteredValue(systemTempActualItem, boilerProps.getSensorSystemTemp(),
                    limits.getRangeForCode(328));
            setFilteredValue(systemTempTargetItem, boilerProps.getCascadeSetpoint(),
                    limits.getRangeForCode(114));
            setFilteredValue(returnTempItem, boilerProps.getSensorReturnTemp(),
                    limits.getRangeForCode(329));
            setFilteredValue(outdoorAirTempItem, boilerProps.getSensorOutdoorTemp(),
                    limits.getRangeForCode(334));
            setFilteredValue(cascadeMaxCondSetpointItem, boilerProps.getCascadeSetpointMaxCond(),
                    limits.getRangeForCode(115));
            setFilteredValue(cascadeMaxNonCondSetpointItem, boilerProps.getCascadeSetpointMaxNonCond(),
                    limits.getRangeForCode(116));
            setIntegerText(bmsVoltageItem, boilerProps.getBmsInputVoltage());

            setSecondsValue(nextBoilerTimeItem,
                    boilerProps.getCascadeNextAvailableTime());
            setSecondsValue(cascadeTimerItem, boilerProps.getCascadeTimer());

            // Visibility depends on the cascade address, so it is only checked when properties
            // exist; without a controller the layouts keep their last visibility.
            updateFeatureVisibility(boilerProps);
        }

        // These still run without a controller: updateTotal then does nothing, updateLeader passes
        // nulls and each module view is hidden.
        updateTotal();
        updateLeader();
        // Covers seven modules once onViewCreated has filled cascadeViews; before that the list is
        // empty and the loop does nothing.
        for (int i = 0; i < cascadeViews.size(); i++)
            updateCascadeModule(i);
    }

    /**
     * Returns the localized name of this screen.
     */
    @Override
    public String toString() {
        return Strings.getString(R.string.view_cascade_name);
    }

    /**
     * Inflates the modulations layout when the boiler type supports CASCADE_MODULATIONS, and the
     * plain one otherwise. The type is kept in boilerType for onViewCreated, which the fragment
     * lifecycle runs afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boilerType = boilerController == null ? BoilerModel.UNKNOWN : boilerController.getBoilerType();

        return boilerType.supports(BoilerParameter.CASCADE_MODULATIONS) ? inflater.inflate(
                R.layout.view_cascade_fragment_modulations, container, false) : inflater.inflate(
                R.layout.view_cascade_fragment, container, false);
    }

    /**
     * Binds all widgets, then prunes the table for the stored boilerType. Water-heater types lose
     * both system temperature items and the return temperature, and other types lose the hot-water
     * items. Detached items leave their TableRow, while blanked items keep an empty label and
     * value so the row keeps its shape. In both cases the field becomes null, which every setter
     * here skips.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Analytics.getInstance()
                .trackScreen(getActivity(), "View Cascade", CascadeFragment.class);

        hwTempActualItem = (ViewTableItem) view.findViewById(R.id.hwTempActual);
        hwTempTargetItem = (ViewTableItem) view.findViewById(R.id.hwTempTarget);
        systemTempActualItem = (ViewTableItem) view.findViewById(R.id.systemTempActual);
        bmsVoltageItem = (ViewTableItem) view.findViewById(R.id.bmsVoltage);
        systemTempTargetItem = (ViewTableItem) view.findViewById(R.id.systemTempTarget);
        returnTempItem = (ViewTableItem) view.findViewById(R.id.returnTemp);
        nextBoilerTimeItem = (ViewTableItem) view.findViewById(R.id.nextBoilerTime);
        outdoorAirTempItem = (ViewTableItem) view.findViewById(R.id.outdoorAirTemp);
        cascadeTimerItem = (ViewTableItem) view.findViewById(R.id.cascadeTimer);
        cascadeMaxCondSetpointItem = (ViewTableItem) view.findViewById(R.id.cascadeMaxCondSetpoint);
        cascadeMaxNonCondSetpointItem = (ViewTableItem) view.findViewById(R.id.cascadeMaxNonCondSetpoint);
        total = (CascadeInfoView) view.findViewById(R.id.total);
        leader = (CascadeInfoView) view.findViewById(R.id.leader);
        slave1 = (CascadeInfoView) view.findViewById(R.id.slave1);
        slave2 = (CascadeInfoView) view.findViewById(R.id.slave2);
        slave3 = (CascadeInfoView) view.findViewById(R.id.slave3);
        slave4 = (CascadeInfoView) view.findViewById(R.id.slave4);
        slave5 = (CascadeInfoView) view.findViewById(R.id.slave5);
        slave6 = (CascadeInfoView) view.findViewById(R.id.slave6);
        slave7 = (CascadeInfoView) view.findViewById(R.id.slave7);
        disabledText = (TextView) view.findViewById(R.id.disabledText);
        cascadeLayout = (TableLayout) view.findViewById(R.id.cascadeLayout);
        tableLayout = (TableLayout) view.findViewById(R.id.table);
        legend = (LinearLayout) view.findViewById(R.id.legend);

        if (boilerType.supports(BoilerParameter.WATER_HEATER_PANE)) {
            ((TableRow) systemTempActualItem.getParent()).removeView(systemTempActualItem);
            systemTempActualItem = null;
            ((TableRow) systemTempTargetItem.getParent()).removeView(systemTempTargetItem);
            systemTempTargetItem = null;
            // Water-heater types get a different label for the next-unit time.
            nextBoilerTimeItem.setLabel(getString(R.string.view_cascade_time_to_next_waterheater));
            // Return temperature is blanked and nulled rather than detached, unlike the system
            // items above.
            returnTempItem.setLabel("");
            returnTempItem.setValue("");
            returnTempItem = null;
        } else {
            ((TableRow) hwTempActualItem.getParent()).removeView(hwTempActualItem);
            hwTempActualItem = null;
            ((TableRow) hwTempTargetItem.getParent()).removeView(hwTempTargetItem);
            hwTempTargetItem = null;
        }

        // INVISIBLE rather than GONE, so the total slot still takes space; updateTotal still
        // writes to it.
        if (!boilerType.supports(BoilerParameter.CASCADE_TOTAL))
            total.setVisibility(View.INVISIBLE);

        if (!boilerType.supports(BoilerParameter.OUTDOOR_AIR_TEMP)) {
            outdoorAirTempItem.setLabel("");
            outdoorAirTempItem.setValue("");
            outdoorAirTempItem = null;
        }

        if (!boilerType.supports(BoilerParameter.CASCADE_MAX_COND_SETPOINT)) {
            cascadeMaxCondSetpointItem.setLabel("");
            cascadeMaxCondSetpointItem.setValue("");
            cascadeMaxCondSetpointItem = null;
        }

        if (!boilerType.supports(BoilerParameter.CASCADE_MAX_NON_COND_SETPOINT)) {
            cascadeMaxNonCondSetpointItem.setLabel("");
            cascadeMaxNonCondSetpointItem.setValue("");
            cascadeMaxNonCondSetpointItem = null;
        }

        if (!boilerType.supports(BoilerParameter.BMS_VOLTAGE)) {
            bmsVoltageItem.setLabel("");
            bmsVoltageItem.setValue("");
            bmsVoltageItem = null;
        }

        // Cleared first so a recreated view does not append a second set; the order slave1 to
        // slave7 gives indices 0 to 6.
        cascadeViews.clear();
        cascadeViews.add(slave1);
        cascadeViews.add(slave2);
        cascadeViews.add(slave3);
        cascadeViews.add(slave4);
        cascadeViews.add(slave5);
        cascadeViews.add(slave6);
        cascadeViews.add(slave7);
    }

    /**
     * Nothing is released when the view stops.
     */
    @Override
    protected void onStopView() {
    }

    /**
     * Partial redraw for the changed value codes. Each code updates the item that refreshAll fills
     * from the same code, so a new item needs its code handled in both places. Codes not listed
     * are ignored.
     */
    @Override
    protected void onValuesChanged(final int[] codes) {
        if (boilerController == null) {
            return;
        }

        final Disposable boilerProps = boilerController.getView();
        final RangeProvider limits = boilerController.getDisplay();

        for (final int code : codes) {
            // Looked up for every code, though only the temperature cases pass it on.
            final Range range = limits.getRangeForCode(code);

            switch (code) {
                case 336:
                    setFilteredValue(hwTempActualItem,
                            ((AylaBoilerProperties) boilerProps).getSensorHwgTemp(),
                            range);
                    break;
                case 114:
                    setFilteredValue(systemTempTargetItem, ((AylaBoilerProperties) boilerProps).getCascadeSetpoint(), range);
                    break;
                case 328:
                    setFilteredValue(systemTempActualItem,
                            ((AylaBoilerProperties) boilerProps).getSensorSystemTemp(),
                            range);
                    break;
                case 103:
                    setFilteredValue(hwTempTargetItem, ((AylaBoilerProperties) boilerProps).getSetpointHwTankTemp(), range);
                    break;
                case 329:
                    setFilteredValue(returnTempItem,
                            ((AylaBoilerProperties) boilerProps).getSensorReturnTemp(),
                            range);
                    break;
                case 334:
                    setFilteredValue(outdoorAirTempItem,
                            ((AylaBoilerProperties) boilerProps).getSensorOutdoorTemp(),
                            range);
                    break;
                case 115:
                    setFilteredValue(cascadeMaxCondSetpointItem,
                            ((AylaBoilerProperties) boilerProps).getCascadeSetpointMaxCond(),
                            range);
                    break;
                case 116:
                    setFilteredValue(cascadeMaxNonCondSetpointItem,
                            ((AylaBoilerProperties) boilerProps).getCascadeSetpointMaxNonCond(),
                            range);
                    break;
                case 261:
                    setIntegerText(bmsVoltageItem, ((AylaBoilerProperties) boilerProps).getBmsInputVoltage());
                    break;
                case 110:
                    setSecondsValue(nextBoilerTimeItem,
                            ((AylaBoilerProperties) boilerProps).getCascadeNextAvailableTime());
                    break;
                case 277:
                    setSecondsValue(cascadeTimerItem, ((AylaBoilerProperties) boilerProps).getCascadeTimer());
                    break;
                case 105:
                    updateFeatureVisibility(boilerProps);
                    break;
                // These codes refresh the total and the leader. Each group of seven codes after
                // them refreshes the total and one module, with indices 0 through 6 in order.
                case 117:
                case 303:
                case 411:
                case 540:
                    updateTotal();
                    updateLeader();
                    break;
                case 118:
                case 265:
                case 438:
                case 533:
                case 541:
                case 548:
                case 555:
                    // The total depends on every module, so it is redrawn together with the
                    // module.
                    updateTotal();
                    updateCascadeModule(0);
                    break;
                case 119:
                case 266:
                case 439:
                case 534:
                case 542:
                case 549:
                case 556:
                    updateTotal();
                    updateCascadeModule(1);
                    break;
                case 120:
                case 267:
                case 440:
                case 535:
                case 543:
                case 550:
                case 557:
                    updateTotal();
                    updateCascadeModule(2);
                    break;
                case 121:
                case 268:
                case 441:
                case 536:
                case 544:
                case 551:
                case 558:
                    updateTotal();
                    updateCascadeModule(3);
                    break;
                case 122:
                case 269:
                case 442:
                case 537:
                case 545:
                case 552:
                case 559:
                    updateTotal();
                    updateCascadeModule(4);
                    break;
                case 123:
                case 270:
                case 443:
                case 538:
                case 546:
                case 553:
                case 560:
                    updateTotal();
                    updateCascadeModule(5);
                    break;
                case 124:
                case 271:
                case 444:
                case 539:
                case 547:
                case 554:
                case 561:
                    updateTotal();
                    updateCascadeModule(6);
                    break;
            }
        }
    }

    /**
     * Shows the cascade layout, legend and table and hides disabledText only for cascade address
     * 0; any other address does the reverse. A null address changes nothing.
     */
    private void updateFeatureVisibility(final Disposable boilerProps) {
        // Check whether the module is a leader or not
        Integer address = ((AylaBoilerProperties) boilerProps).getCascadeAddress();

        if (address != null) {
            if (address == 0) {
                cascadeLayout.setVisibility(View.VISIBLE);
                legend.setVisibility(View.VISIBLE);
                tableLayout.setVisibility(View.VISIBLE);
                disabledText.setVisibility(View.GONE);
            } else {
                cascadeLayout.setVisibility(View.GONE);
                legend.setVisibility(View.GONE);
                tableLayout.setVisibility(View.GONE);
                disabledText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null values, and values outside a non-null range, show the empty placeholder. A null range
     * skips the check. Accepted values go through LimitUtil.toDisplay before formatting.
     */
    private void setFilteredValue(final ViewTableItem item, final Integer value, final Range range) {
        if (item != null) {
            // The range check applies to the raw value, before LimitUtil.toDisplay converts it.
            if ((value == null) || ((range != null) && !range.contains(value))) {
                item.setValue(emptyValue);
            } else {
                item.setValue(valueFormatter.formatWithUnit(LimitUtil.toDisplay(value)));
            }
        }
    }

    /**
     * Shows the value divided by 1000 with integer truncation, so 2500 shows as 2 plus the seconds
     * unit and 999 as 0. Null shows the placeholder, and a null item is skipped.
     */
    private void setSecondsValue(final ViewTableItem item, final Integer value) {
        if (item != null) {
            if (value == null) {
                item.setValue(emptyValue);
            } else {
                final String secondsStr = String.format("%d %s", (value / 1000), secondsUnit);
                item.setValue(secondsStr);
            }
        }
    }
}
