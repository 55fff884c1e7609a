/*
 * Shows the boiler's pump readings (pump modes, on/off states, pump voltages and diverter
 * position) in a two-column table below a sensor table. When the view is created, only the items
 * the current boiler model supports are looked up; the rest stay null, and every update method
 * skips a null item, so refreshAll and onValuesChanged can call all of them unconditionally.
 * refreshAll rewrites every item from one status snapshot, or sets empty text when there is no
 * controller. onValuesChanged routes each changed property id to the single update method for it.
 */
package com.norberex.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.VoltageFormatter;

import shared.lib.util.device.Analytics;

import java.util.ArrayList;

/**
 * Fragment to show the current status of the boiler pumps
 */
public class PumpViewFragment extends BaseViewFragment
{
    /**
     * Upper table of sensor readings, refreshed as a whole in refreshAll and per property in
     * onValuesChanged.
     */
    private SensorTable sensorTable;
    private TableLayout lowerTable;

    /**
     * Each item field is null when the boiler model lacks the matching parameter; null keeps the
     * item out of the lower table and makes its update method do nothing.
     */
    private ViewTableItem systemPumpModeItem;
    private ViewTableItem dhwModeItem;
    private ViewTableItem systemPumpStatusItem;
    private ViewTableItem dhwPumpStatusItem;
    private ViewTableItem boilerPumpStatusItem;
    private ViewTableItem dhwRecircPumpItem;
    private ViewTableItem systemPumpInVoltageItem;
    private ViewTableItem dhwSystemPumpModeItem;
    private ViewTableItem boilerPumpOutVoltageItem;
    private ViewTableItem diverterPositionItem;

    /**
     * Text shown whenever a value is unavailable: no controller, no status, or a null reading.
     */
    private final String emptyValueText = Strings.getString(R.string.empty_value);
    private final VoltageFormatter voltageFormatter = new VoltageFormatter(2);

    /**
     * Pair chosen by setPumpState from a numeric pump reading.
     */
    private final String pumpOnText = Strings.getString(R.string.view_pump_on);
    private final String pumpOffText = Strings.getString(R.string.view_pump_off);

    /**
     * Shown by updateDiverterPosition for a true and a false louver relay state respectively.
     */
    private final String diverterShText = Strings.getString(R.string.diverter_position_sh);
    private final String diverterDhwText = Strings.getString(R.string.diverter_position_dhw);

    @Override
    protected void refreshAll()
    {
        // The sensor table is updated before the null check, so it receives null when there is no
        // controller.
        sensorTable.setSystemData(boilerController);

        // Without a controller every supported item falls back to the empty text.
        if (boilerController == null)
        {
            updateSystemPumpMode(null);
            updateSystemPumpStatus(null);
            updateBoilerPumpStatus(null);
            updateSystemPumpInVoltage(null);
            updateBoilerPumpOutVoltage((Disposable) null);
            updateDhwMode(null);
            updateDhwPumpStatus((Disposable) null);
            updateDhwRecircPump((Disposable) null);
            updateDhwSystemPumpMode(null);
            updateDiverterPosition(null);
        }
        else
        {
            // One status read is passed to every update so all items are drawn from the same
            // object.
            Disposable status = boilerController.getView();
            updateSystemPumpMode(status);
            updateSystemPumpStatus(status);
            updateBoilerPumpStatus(status);
            updateSystemPumpInVoltage(status);
            updateBoilerPumpOutVoltage(status);
            updateDhwMode(status);
            updateDhwPumpStatus(status);
            updateDhwRecircPump(status);
            updateDhwSystemPumpMode(status);
            updateDiverterPosition(status);
        }
    }

    @Override
    protected void onStopView()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.view_pump_fragment, container, false);
    }

    @Override
    public String toString()
    {
        return Strings.getString(R.string.view_pump_name);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Analytics.getInstance().trackScreen(getActivity(), "View Pump", PumpViewFragment.class);

        // Without a controller the model is UNKNOWN, and the items shown then depend on what
        // UNKNOWN supports.
        BoilerModel boilerModel = boilerController == null ? BoilerModel.UNKNOWN : boilerController.getBoilerType();

        sensorTable = (SensorTable)view.findViewById(R.id.sensorTable);
        lowerTable = (TableLayout)view.findViewById(R.id.lowerTable);

        // Each item is looked up only if the model supports its parameter; the diverter item
        // depends on the louver relay parameter.
        systemPumpModeItem = boilerModel.supports(BoilerParameter.SYSTEM_PUMP_MODE) ? (ViewTableItem)view.findViewById(R.id.systemPumpMode) : null;
        dhwModeItem = boilerModel.supports(BoilerParameter.DHW_PUMP_MODE) ? (ViewTableItem)view.findViewById(R.id.dhwMode) : null;
        systemPumpStatusItem = boilerModel.supports(BoilerParameter.SYSTEM_PUMP_STATUS) ? (ViewTableItem)view.findViewById(R.id.systemPumpStatus) : null;
        dhwPumpStatusItem = boilerModel.supports(BoilerParameter.DHW_PUMP_STATUS) ? (ViewTableItem)view.findViewById(R.id.dhwPumpStatus) : null;
        boilerPumpStatusItem = boilerModel.supports(BoilerParameter.BOILER_PUMP_STATUS) ? (ViewTableItem)view.findViewById(R.id.boilerPumpStatus) : null;
        dhwRecircPumpItem = boilerModel.supports(BoilerParameter.DHW_RECIRC_PUMP) ? (ViewTableItem)view.findViewById(R.id.dhwRecircPumpStatus) : null;
        systemPumpInVoltageItem = boilerModel.supports(BoilerParameter.SYSTEM_PUMP_INPUT_VOLTAGE) ? (ViewTableItem)view.findViewById(R.id.systemPumpInVoltage) : null;
        dhwSystemPumpModeItem = boilerModel.supports(BoilerParameter.DHW_SYSTEM_PUMP_MODE) ? (ViewTableItem)view.findViewById(R.id.dhwSystemPumpMode) : null;
        boilerPumpOutVoltageItem = boilerModel.supports(BoilerParameter.BOILER_PUMP_OUTPUT_VOLTAGE) ? (ViewTableItem)view.findViewById(R.id.boilerPumpOutVoltage) : null;
        diverterPositionItem = boilerModel.supports(BoilerParameter.LOUVER_RELAY_AS_DIVERTER_VALVE) ? (ViewTableItem)view.findViewById(R.id.diverterPosition) : null;

        // The DHW labels are built per boiler model through Strings.getUnitString; the other items
        // keep the labels from the layout.
        if (dhwModeItem != null)
            dhwModeItem.setLabel(Strings.getUnitString(R.string.view_pump_dhw_mode, boilerModel));

        if (dhwPumpStatusItem != null)
            dhwPumpStatusItem.setLabel(Strings.getUnitString(R.string.view_pump_dhw_status, boilerModel));

        if (dhwRecircPumpItem != null)
            dhwRecircPumpItem.setLabel(Strings.getUnitString(R.string.view_pump_dhw_recirc_status, boilerModel));

        if (dhwSystemPumpModeItem != null)
            dhwSystemPumpModeItem.setLabel(Strings.getUnitString(R.string.view_pump_dhw_system_mode, boilerModel));

        // The add order fixes placement: fillTable fills the left column first, so with all ten
        // items present the first five sit on the left and the last five on the right.
        ArrayList<ViewTableItem> visibleItems = new ArrayList<ViewTableItem>();
        if (systemPumpModeItem != null) visibleItems.add(systemPumpModeItem);
        if (dhwModeItem != null) visibleItems.add(dhwModeItem);
        if (systemPumpStatusItem != null) visibleItems.add(systemPumpStatusItem);
        if (dhwPumpStatusItem != null) visibleItems.add(dhwPumpStatusItem);
        if (boilerPumpStatusItem != null) visibleItems.add(boilerPumpStatusItem);
        if (dhwRecircPumpItem != null) visibleItems.add(dhwRecircPumpItem);
        if (systemPumpInVoltageItem != null) visibleItems.add(systemPumpInVoltageItem);
        if (dhwSystemPumpModeItem != null) visibleItems.add(dhwSystemPumpModeItem);
        if (boilerPumpOutVoltageItem != null) visibleItems.add(boilerPumpOutVoltageItem);
        if (diverterPositionItem != null) visibleItems.add(diverterPositionItem);

        fillTable(lowerTable, visibleItems);
    }

    @Override
    protected void onValuesChanged(int[] propertyIds)
    {
        // Without a controller there is no status to read, so change notices are ignored and items
        // keep their last text.
        if (boilerController == null)
            return;

        Disposable disposable = boilerController.getView();

        // Every id goes to the sensor table first; ids that no lower-table item shows fall through
        // to the default case and change nothing below.
        for (int propertyId : propertyIds)
        {
            sensorTable.updateDatapoint(boilerController, propertyId);

            // Refresh only the item that shows the changed property
            switch (propertyId)
            {
                // Each case maps one property id to the update method for its item; the single
                // status read above serves every id in the batch.
                case 7:
                    updateDhwMode(disposable);
                    break;

                case 308:
                    updateSystemPumpStatus(disposable);
                    break;

                case 309:
                    updateDhwRecircPump(disposable);
                    break;

                case 311:
                    updateBoilerPumpStatus(disposable);
                    break;

                case 310:
                    updateDhwPumpStatus(disposable);
                    break;

                case 140:
                    updateSystemPumpMode(disposable);
                    break;

                case 306:
                    updateSystemPumpInVoltage(disposable);
                    break;

                case 307:
                    updateBoilerPumpOutVoltage(disposable);
                    break;

                case 139:
                    updateDhwSystemPumpMode(disposable);
                    break;

                case 313:
                    updateDiverterPosition(disposable);
                    break;

                default:
                    break;
            }
        }
    }

    // Update the displayed values if they should appear for the current boiler model

    private void updateSystemPumpMode(Disposable disposable)
    {
        // Items left null for this model are skipped; the same guard opens every update method
        // below.
        if (systemPumpModeItem == null)
            return;

        if (disposable != null)
        {
            AylaBoilerProperties properties = (AylaBoilerProperties)disposable;
            // A null mode falls through to the empty text; a mode outside the listed cases returns
            // without changing the item, so its previous text stays.
            if (properties.getPumpModeSystem() != null)
            {
                switch (properties.getPumpModeSystem())
                {
                    case ALWAYS_ON:
                        systemPumpModeItem.setValue("Always On");
                        break;
                    case CALL_FOR_HEAT:
                        systemPumpModeItem.setValue("Call for Heat");
                        break;
                    case ALWAYS_OFF:
                        systemPumpModeItem.setValue("Always Off");
                        break;
                    case ALWAYS_ON_VARIABLE:
                        systemPumpModeItem.setValue("Always On Variable");
                        break;
                    case CALL_FOR_HEAT_VARIABLE:
                        systemPumpModeItem.setValue("Call for Heat Variable");
                        break;
                    default:
                        break;
                }

                return;
            }
        }

        systemPumpModeItem.setValue(emptyValueText);
    }

    private void updateDhwMode(Disposable disposable)
    {
        if (dhwModeItem == null)
            return;

        if (disposable != null)
        {
            AylaBoilerProperties properties = (AylaBoilerProperties)disposable;
            if (properties.getPumpModeDhw() != null)
            {
                // True shows the setup_dhw_zone string and false the setup_dhw_normal string.
                dhwModeItem.setValue(getString(properties.getPumpModeDhw() ? R.string.setup_dhw_zone : R.string.setup_dhw_normal));
                return;
            }
        }

        dhwModeItem.setValue(emptyValueText);
    }

    private void updateSystemPumpStatus(Disposable disposable)
    {
        if (systemPumpStatusItem == null)
            return;

        // A null reading is turned into the empty text by setPumpState, so only a missing status
        // needs the else branch here.
        if (disposable != null)
            setPumpState(systemPumpStatusItem, ((AylaBoilerProperties)disposable).getPumpStatusSystem());
        else
            systemPumpStatusItem.setValue(emptyValueText);
    }

    private void updateBoilerPumpStatus(Disposable disposable)
    {
        if (boilerPumpStatusItem == null)
            return;

        if (disposable != null)
            setPumpState(boilerPumpStatusItem, ((AylaBoilerProperties)disposable).getPumpStatusBoiler());
        else
            boilerPumpStatusItem.setValue(emptyValueText);
    }

    private void updateSystemPumpInVoltage(Disposable disposable)
    {
        if (systemPumpInVoltageItem == null)
            return;

        if (disposable != null)
        {
            AylaBoilerProperties properties = (AylaBoilerProperties)disposable;
            if (properties.getPumpInputVoltage() != null)
            {
                systemPumpInVoltageItem.setValue(voltageFormatter.formatWithUnit(properties.getPumpInputVoltage()));
                return;
            }
        }

        systemPumpInVoltageItem.setValue(emptyValueText);
    }

    private void updateBoilerPumpOutVoltage(Disposable disposable)
    {
        if (boilerPumpOutVoltageItem == null)
            return;

        if (disposable != null)
        {
            AylaBoilerProperties properties = (AylaBoilerProperties)disposable;
            if (properties.getPumpOutputVoltage() != null)
            {
                boilerPumpOutVoltageItem.setValue(voltageFormatter.formatWithUnit(properties.getPumpOutputVoltage()));
                return;
            }
        }

        boilerPumpOutVoltageItem.setValue(emptyValueText);
    }

    private void updateDhwPumpStatus(Disposable disposable)
    {
        if (dhwPumpStatusItem == null)
            return;

        if (disposable != null)
        {
            AylaBoilerProperties properties = (AylaBoilerProperties)disposable;
            if (properties.getPumpStatusDhw() != null)
            {
                setPumpState(dhwPumpStatusItem, properties.getPumpStatusDhw());
                return;
            }
        }

        dhwPumpStatusItem.setValue(emptyValueText);
    }

    private void updateDhwSystemPumpMode(Disposable disposable)
    {
        if (dhwSystemPumpModeItem == null)
            return;

        if (disposable != null)
        {
            AylaBoilerProperties properties = (AylaBoilerProperties)disposable;
            if (properties.getPumpModeDhwSystem() != null)
            {
                // As with the system pump mode, a mode not listed returns without touching the
                // item, leaving its previous text.
                switch (properties.getPumpModeDhwSystem())
                {
                    case FORCE_ON:
                        dhwSystemPumpModeItem.setValue(getString(R.string.setup_dhw_pumpmode_force_on));
                        break;
                    case SH_DEMAND_ONLY:
                        dhwSystemPumpModeItem.setValue(getString(R.string.setup_dhw_pumpmode_call_for_heat));
                        break;
                    case FORCE_OFF:
                        dhwSystemPumpModeItem.setValue(getString(R.string.setup_dhw_pumpmode_force_off));
                        break;
                    default:
                        break;
                }
                return;
            }
        }

        dhwSystemPumpModeItem.setValue(emptyValueText);
    }

    private void updateDhwRecircPump(Disposable disposable)
    {
        if (dhwRecircPumpItem == null)
            return;

        if (disposable != null)
            setPumpState(dhwRecircPumpItem, ((AylaBoilerProperties)disposable).getPumpStatusDhwRecirc());
        else
            dhwRecircPumpItem.setValue(emptyValueText);
    }

    private void updateDiverterPosition(Disposable disposable)
    {
        if (diverterPositionItem == null)
            return;

        // A null status and a null relay state collapse into one null check before choosing
        // between the two diverter texts.
        Boolean valveState = disposable == null ? null : ((AylaBoilerProperties)disposable).getSwitchLouverRelay();
        if (valveState != null)
            diverterPositionItem.setValue(valveState ? diverterShText : diverterDhwText);
        else
            diverterPositionItem.setValue(emptyValueText);
    }

    /**
     * Turns a numeric pump reading into on or off text: anything above 0.8 counts as on, so 1.0
     * shows on while 0.8 itself or 0.5 shows off; a null reading shows the empty text.
     */
    private void setPumpState(ViewTableItem item, Float value)
    {
        if (item == null)
            return;

        if (value != null)
            item.setValue(value > 0.8f ? pumpOnText : pumpOffText);
        else
            item.setValue(emptyValueText);
    }
}
