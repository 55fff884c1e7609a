/*
 * Builds a table of sixteen read-only rows in onViewCreated and fills them from the controller's
 * AylaBoilerProperties. refreshAll rewrites every row through update, while onValuesChanged
 * rewrites only the rows for the ids it receives. update maps each property id to one row and one
 * formatting helper. Every helper ends in setText, which writes the empty-value text for any null,
 * so a missing property set or value shows as empty instead of failing.
 */
package com.norberex.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.SetpointSource;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.TemperatureFormatter;
import com.norberex.ui.VoltageFormatter;

import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the current BMS (analog input) and BAS (building automation) settings and state of the
 * boiler.
 */
public class BmsBasFragment extends BaseViewFragment
{
    /**
     * The table is created in onCreateView and filled in onViewCreated, which runs after it.
     */
    private TableLayout table;

    private ViewTableItem bmsEnableItem;
    private ViewTableItem bmsActiveItem;
    private ViewTableItem bmsModeItem;
    private ViewTableItem bmsInputVoltageItem;
    private ViewTableItem bmsLowVoltageItem;
    private ViewTableItem bmsHighVoltageItem;
    private ViewTableItem bmsLowSetpointItem;
    private ViewTableItem bmsHighSetpointItem;
    private ViewTableItem bmsLowPowerItem;
    private ViewTableItem bmsHighPowerItem;
    private ViewTableItem bmsThresholdItem;
    private ViewTableItem bmsHysteresisItem;
    private ViewTableItem basProtocolItem;
    private ViewTableItem basAddressItem;
    private ViewTableItem basBaudRateItem;
    private ViewTableItem basParityItem;

    /**
     * Holds the rows in display order for fillTable.
     */
    private final ArrayList<ViewTableItem> items = new ArrayList<ViewTableItem>();

    /**
     * These are resolved when the fragment object is constructed, not each time its view is
     * created.
     */
    private final String emptyValueText = Strings.getString(R.string.empty_value);
    private final String percentUnit = Strings.getString(R.string.unit_percent);
    private final VoltageFormatter voltageFormatter = new VoltageFormatter(2);
    private final TemperatureFormatter temperatureFormatter = Analytics.getInstance().getTemperatureFormatter();

    @Override
    public String toString()
    {
        // toString returns the localized page title rather than debug text.
        return Strings.getString(R.string.setup_bms_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The table sits in a ScrollView so that all sixteen rows can be reached on short screens.
        // Stretching all columns shares the width between label and value.
        ScrollView scrollView = new ScrollView(inflater.getContext());
        table = new TableLayout(inflater.getContext());
        table.setStretchAllColumns(true);
        scrollView.addView(table);
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Analytics.getInstance().trackScreen(getActivity(), "View BMS BAS", BmsBasFragment.class);

        // The list is cleared first so that a recreated view does not add the rows twice.
        items.clear();
        items.add(bmsEnableItem = new ViewTableItem(getActivity(), R.string.bms_enabled));
        items.add(bmsActiveItem = new ViewTableItem(getActivity(), R.string.bms_active));
        items.add(bmsModeItem = new ViewTableItem(getActivity(), R.string.bms_mode));
        items.add(bmsInputVoltageItem = new ViewTableItem(getActivity(), R.string.bms_input_voltage));
        items.add(bmsLowVoltageItem = new ViewTableItem(getActivity(), R.string.bms_low_voltage));
        items.add(bmsHighVoltageItem = new ViewTableItem(getActivity(), R.string.bms_high_voltage));
        items.add(bmsLowSetpointItem = new ViewTableItem(getActivity(), R.string.bms_low_setpoint));
        items.add(bmsHighSetpointItem = new ViewTableItem(getActivity(), R.string.bms_high_setpoint));
        items.add(bmsLowPowerItem = new ViewTableItem(getActivity(), R.string.bms_low_power));
        items.add(bmsHighPowerItem = new ViewTableItem(getActivity(), R.string.bms_high_power));
        items.add(bmsThresholdItem = new ViewTableItem(getActivity(), R.string.bms_threshold));
        items.add(bmsHysteresisItem = new ViewTableItem(getActivity(), R.string.bms_hysteresis));
        items.add(basProtocolItem = new ViewTableItem(getActivity(), R.string.bas_protocol));
        items.add(basAddressItem = new ViewTableItem(getActivity(), R.string.bas_address));
        items.add(basBaudRateItem = new ViewTableItem(getActivity(), R.string.bas_baud_rate));
        items.add(basParityItem = new ViewTableItem(getActivity(), R.string.bas_parity));

        // The rows go into the table in the order of items.
        fillTable(table, items);
    }

    /**
     * Every row is rewritten; without a controller each row shows the empty value.
     */
    @Override
    protected void refreshAll()
    {
        // A null controller gives a null property set, and update then writes the empty-value text
        // to every row.
        AylaBoilerProperties properties = boilerController == null ? null : (AylaBoilerProperties) boilerController.getView();
        // These are the same ids the switch in update handles, in the same order as the rows, so
        // every row is written. An id added to update must also be added here to be shown on a
        // full refresh.
        for (int propertyId : new int[] {87, 104, 88, 261, 79, 80, 85, 86, 83, 84, 81, 82, 260, 257, 259, 258})
        {
            update(propertyId, properties);
        }
    }

    @Override
    protected void onValuesChanged(int[] propertyIds)
    {
        // Unlike refreshAll, nothing is blanked when there is no controller, so the rows keep
        // their last text.
        if (boilerController == null)
            return;

        // The view is fetched once for all ids. It must be an AylaBoilerProperties, or the cast in
        // the loop throws.
        Disposable view = boilerController.getView();
        for (int propertyId : propertyIds)
        {
            update(propertyId, (AylaBoilerProperties) view);
        }
    }

    @Override
    protected void onStopView()
    {
    }

    /**
     * Rewrites the row that shows the given property. Ids of no row here are ignored.
     */
    private void update(int propertyId, AylaBoilerProperties p)
    {
        // When p is null, every case writes the empty value.
        switch (propertyId)
        {
            case 87:
                setBoolean(bmsEnableItem, p == null ? null : p.getBmsEnable(), R.string.update_dialog_bms_enabled, R.string.update_dialog_bms_disabled);
                break;
            case 104:
                setBoolean(bmsActiveItem, p == null ? null : p.getBmsActive(), R.string.update_dialog_bms_active, R.string.update_dialog_bms_inactive);
                break;
            case 88:
                SetpointSource mode = p == null ? null : p.getBmsMode();
                // Only SETPOINT shows the setpoint text; any other non-null mode shows the power
                // text.
                setText(bmsModeItem, mode == null ? null : Strings.getString(mode == SetpointSource.SETPOINT ? R.string.update_dialog_bms_mode_setpoint : R.string.update_dialog_bms_mode_power));
                break;
            case 261:
                setVoltage(bmsInputVoltageItem, p == null ? null : p.getBmsInputVoltage());
                break;
            case 79:
                setVoltage(bmsLowVoltageItem, p == null ? null : p.getBmsLowVoltage());
                break;
            case 80:
                setVoltage(bmsHighVoltageItem, p == null ? null : p.getBmsHighVoltage());
                break;
            case 85:
                setTemperature(bmsLowSetpointItem, p == null ? null : p.getBmsLowSetpoint());
                break;
            case 86:
                setTemperature(bmsHighSetpointItem, p == null ? null : p.getBmsHighSetpoint());
                break;
            case 83:
                setPower(bmsLowPowerItem, p == null ? null : p.getBmsLowPower());
                break;
            case 84:
                setPower(bmsHighPowerItem, p == null ? null : p.getBmsHighPower());
                break;
            case 81:
                setVoltage(bmsThresholdItem, p == null ? null : p.getBmsOnThreshold());
                break;
            case 82:
                setVoltage(bmsHysteresisItem, p == null ? null : p.getBmsOnHysteresis());
                break;
            case 260:
                // The BAS values are shown through their own toString, with no unit or formatting
                // added.
                setText(basProtocolItem, p == null || p.getBasType() == null ? null : p.getBasType().toString());
                break;
            case 257:
                setText(basAddressItem, p == null || p.getBasAddress() == null ? null : p.getBasAddress().toString());
                break;
            case 259:
                setText(basBaudRateItem, p == null || p.getBasSpeed() == null ? null : p.getBasSpeed().toString());
                break;
            case 258:
                setText(basParityItem, p == null || p.getBasParity() == null ? null : p.getBasParity().toString());
                break;
            default:
                break;
        }
    }

    private void setText(ViewTableItem item, String value)
    {
        // item is still null until onViewCreated creates the rows, so earlier updates are dropped.
        if (item != null)
            item.setValue(value == null ? emptyValueText : value);
    }

    private void setBoolean(ViewTableItem item, Boolean value, int trueText, int falseText)
    {
        // The null check runs before the Boolean is unboxed, so a null value never reaches the
        // ternary on value.
        setText(item, value == null ? null : Strings.getString(value ? trueText : falseText));
    }

    private void setVoltage(ViewTableItem item, Integer value)
    {
        setText(item, value == null ? null : voltageFormatter.formatWithUnit(value));
    }

    private void setTemperature(ViewTableItem item, Integer value)
    {
        // The device value is Fahrenheit and is converted to the app's unit before formatting. For
        // example, 180 shows as round(82.2) = 82 in Celsius.
        setText(item, value == null ? null : temperatureFormatter.formatWithUnit(LimitUtil.toDisplay(value)));
    }

    /**
     * The power is a fraction where 1.0 is 100%.
     */
    private void setPower(ViewTableItem item, Float value)
    {
        // For example, 0.256 gives Math.round(25.6) = 26, shown as 26 followed by the percent
        // unit. Math.round on a float returns an int, which matches %d.
        setText(item, value == null ? null : String.format(Locale.getDefault(), "%d %s", Math.round(value * 100), percentUnit));
    }
}
