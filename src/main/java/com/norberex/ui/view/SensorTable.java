/*
 * Shows boiler and system sensor readings in a two-row table whose cells depend on the boiler
 * model. setSystemData reads the model from a BoilerController and calls rebuildLayout when it
 * differs from the stored systemType. It then pushes each reading through updateDatapoint, which
 * picks the cell for a numeric code, reads and converts the value from the controller's view, and
 * drops it when the controller's RangeProvider rejects it. rebuildLayout inflates the layout,
 * keeps only the cells the model supports, and splits the system and boiler groups across row1 and
 * row2 through layoutRows. It also sets the header spans and attaches formatters.
 */
package com.norberex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.limits.RangeProvider;
import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.HeatingConfig;
import com.norberex.boiler.O2Status;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.MicroampFormatter;
import com.norberex.ui.PercentFormatter;
import com.norberex.ui.Strings;
import com.norberex.ui.TemperatureFormatter;
import com.norberex.ui.views.SystemDatapointView;

import java.util.ArrayList;

/**
 * Table of system and boiler sensor readings. The view exposes a simple interface and manages its own
 * layout and state internally.
 */
public class SensorTable extends TableLayout {
    /**
     * Text size that layoutRows applies to every cell when the two header spans together reach
     * spanThreshold.
     */
    private static final Integer placeholderValue = 14;
    /**
     * Minimum sum of the two header spans at which rebuildLayout switches to the smaller text; for
     * example, 5 system items (span 3) and 9 boiler items (span 5) give 8, which turns it on.
     */
    private static final Integer spanThreshold = 8;

    protected SystemDatapointView
            dhwTemp;

    /**
     * Boiler-group cells. flameCurrent2, premixTemp1, premixTemp2 and boilerWetO2 are left null
     * when the current model does not support them.
     */
    private SystemDatapointView
            inletWaterTemp,
            deltaT,
            outletWaterTemp,
            flueTemp,
            flameCurrent1,
            flameCurrent2,
            premixTemp1,
            premixTemp2,
            boilerWetO2;
    private TableRow
            row1,
            row2;

    /**
     * Cells actually present for the current model, in display order. Both lists are recreated by
     * rebuildLayout and consumed by layoutRows.
     */
    private ArrayList<SystemDatapointView>
            systemItems,
            boilerItems;

    TextView boilerTitle;

    protected SystemDatapointView
            outdoorAirTemp,
            systemSupplyTemp,
            systemTargetTemp,
            systemReturnTemp;

    FrameLayout
            systemHeader,
            boilerHeader;

    /**
     * Model the current layout was built for. It starts at UNKNOWN, so the constructor builds the
     * UNKNOWN layout and the first controller reporting another model triggers a rebuild.
     */
    private BoilerModel systemType = BoilerModel.UNKNOWN;

    /**
     * Refreshes every cell from the controller. A null controller skips the model check and keeps
     * the current layout, but each updateDatapoint still runs with no data, which passes null to
     * its cell and clears deltaT.
     */
    public void setSystemData(BoilerController controller) {
        if (controller != null) {
            // A missing model is treated as UNKNOWN, so a controller that has not reported its
            // type matches the initial state and causes no rebuild.
            BoilerModel type = controller.getBoilerType() == null
                    ? BoilerModel.UNKNOWN
                    : controller.getBoilerType();

            // Rebuild the layout when the boiler model changes
            if (systemType != type) {
                systemType = type;
                // The rebuild must happen before the updates below, because rebuildLayout
                // reassigns every cell field and values written to the old cells would not appear.
                rebuildLayout();
            }
        }

        updateDatapoint(controller, 338);
        updateDatapoint(controller, 339);

        // Each code selects one cell in updateDatapoint; codes 335 and 333 also recompute deltaT.
        updateDatapoint(controller, 335);
        updateDatapoint(controller, 333);
        updateDatapoint(controller, 338);
        updateDatapoint(controller, 337);
        updateDatapoint(controller, 328);
        updateDatapoint(controller, 334);
        updateDatapoint(controller, 336);
        updateDatapoint(controller, 327);
        updateDatapoint(controller, 330);
        updateDatapoint(controller, 331);
        updateDatapoint(controller, 329);
        updateDatapoint(controller, 362);
    }

    public SensorTable(Context context) {
        this(context, null);
    }

    public SensorTable(Context context, AttributeSet attrs) {
        super(context, attrs);

        rebuildLayout();
    }

    /**
     * Maps a code to its cell and reading, then writes the value. Codes not in the switch leave
     * view null and change nothing, and a cell that is null for the current model is skipped by
     * the final null check. For every handled code the controller's view is cast to
     * AylaBoilerProperties, so it has to be that type.
     */
    public void updateDatapoint(BoilerController controller, int code) {
        Disposable disposable = controller == null ? null : controller.getView();

        Number value = null;
        SystemDatapointView view = null;

        switch (code) {
            // Codes 360, 362 and 365 all feed the O2 cell. The corrected concentration is used
            // only when the sensor reports connected and READY; otherwise value stays null.
            case 360:
            case 362:
            case 365:
                view = boilerWetO2;

                if (disposable != null) {

                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;
                    Boolean connected = sys.getO2SensorConnected();
                    O2Status status = sys.getO2SensorStatus();

                    if (connected != null && status != null && connected && status == O2Status.READY) {
                        value = sys.getO2ConcentrationCorrected();
                    }
                }

                break;
            case 328:
                view = systemSupplyTemp;

                if (disposable != null) {
                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;

                    value = convertValue(sys.getSensorSystemTemp());
                }

                break;
            case 329:
                view = systemReturnTemp;

                if (disposable != null) {
                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;
                    value = convertValue(sys.getSensorReturnTemp());
                }

                break;
            case 336:
                view = dhwTemp;

                if (disposable != null) {
                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;

                    value = convertValue(sys.getSensorHwgTemp());
                }

                break;
            case 334:
                view = outdoorAirTemp;

                if (disposable != null) {
                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;

                    value = convertValue(sys.getSensorOutdoorTemp());
                }
                break;
            case 327:
                view = systemTargetTemp;

                if (disposable != null) {
                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;

                    HeatingConfig demand = sys.getDemand();

                    Boolean isWaterHeater = sys.getIsWaterHeater();
                    // A null water-heater flag counts as false, which keeps the unboxing in the
                    // next line from failing.
                    isWaterHeater = isWaterHeater == null ? false : isWaterHeater;

                    // For a water heater only space-heat demand counts, otherwise any demand does;
                    // with no demand, value stays null.
                    boolean hasDemand = demand != null && (isWaterHeater ? demand.getSpaceHeat() : demand.hasAnyDemand());

                    // The target temperature is only shown while there is a demand
                    if (hasDemand) {
                        value = convertValue(sys.getSetpointActive());
                    }
                }

                break;
            // Inlet and outlet updates both recompute deltaT from the raw inlet and outlet
            // readings, so whichever of the two runs last leaves deltaT current. Without a
            // controller view, deltaT is cleared.
            case 335:
                view = inletWaterTemp;

                Integer tempValue = disposable == null ? null : convertValue(((AylaBoilerProperties) disposable).getSensorInletTemp());
                value = tempValue;

                if (disposable == null) {
                    updateDeltaT(null, null);
                } else {
                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;

                    updateDeltaT(sys.getSensorInletTemp(), sys.getSensorOutletTemp());
                }

                break;
            case 333:
                view = outletWaterTemp;

                Integer temperatureValue = disposable == null ? null : convertValue(((AylaBoilerProperties) disposable).getSensorOutletTemp());
                value = temperatureValue;

                if (disposable == null) {
                    updateDeltaT(null, null);
                } else {
                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;

                    updateDeltaT(sys.getSensorInletTemp(), sys.getSensorOutletTemp());
                }

                break;
            case 337:
                view = flueTemp;

                if (disposable != null) {
                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;

                    value = convertValue(sys.getSensorFlueTemp());
                }

                break;
            // Flame currents are passed through without convertValue, unlike the temperatures, and
            // are shown with the microamp formatter.
            case 338:
                view = flameCurrent1;

                if (disposable != null) {
                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;

                    value = sys.getSensorFlameCurrent();
                }
                break;
            case 339:
                view = flameCurrent2;

                if (disposable != null) {
                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;

                    value = sys.getSensorFlameCurrent2();
                }
                break;
            case 330:
                view = premixTemp1;

                if (disposable != null) {
                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;

                    value = convertValue(sys.getPremixTemp1());
                }

                break;
            case 331:
                view = premixTemp2;

                if (disposable != null) {
                    AylaBoilerProperties sys = (AylaBoilerProperties) disposable;

                    value = convertValue(sys.getPremixTemp2());
                }

                break;
        }

        if (view != null) {
            // The range is looked up by the same code. With no provider, or no range for the code,
            // the value is shown unchanged.
            RangeProvider rangeProvider = controller == null ? null : controller.getDisplay();
            RangeProvider.Range range = rangeProvider == null ? null : rangeProvider.getRangeForCode(code);

            // Values outside the valid range for this code are not shown
            value = range == null || value == null || range.contains(value) ? value : null;

            view.setValue(value);
        }
    }

    /**
     * Convert temperature values using the limit utility, if the value is available.
     */
    private Integer convertValue(Integer temperature) {
        // A missing reading stays null so callers can hand it straight to setValue; only non-null
        // values go through LimitUtil.toDisplay.
        return temperature == null ? null : LimitUtil.toDisplay(temperature);
    }

    /**
     * This utility function updates the Delta-T field with the converted difference between outlet and inlet
     * temperature, or clears it when either is unknown.
     */
    private void updateDeltaT(Integer inletTemp, Integer outletTemp) {
        // Guards against a layout that has no deltaT cell.
        if (deltaT != null) {
            if (inletTemp == null || outletTemp == null) {
                deltaT.clear();
            } else {
                // Each temperature is converted before subtracting, so the delta is in display
                // units. For example, outlet 60 and inlet 50 give toDisplay(60) - toDisplay(50).
                int delta = convertValue(outletTemp) - convertValue(inletTemp);
                deltaT.setValue(delta);
            }
        }
    }

    /**
     * Rebuilds the whole table for systemType. Every cell field is reassigned from a freshly
     * inflated layout, so earlier values are gone and callers must push data again, as
     * setSystemData does.
     */
    protected void rebuildLayout() {
        // Clearing existing children first keeps a rebuild from stacking a second inflated layout
        // inside this table.
        removeAllViews();

        inflate(getContext(), R.layout.view_sensor_table, this);

        boilerTitle = (TextView) findViewById(R.id.view_boiler_title);

        systemHeader = (FrameLayout) findViewById(R.id.systemHeader);
        boilerHeader = (FrameLayout) findViewById(R.id.boilerHeader);

        row1 = (TableRow) findViewById(R.id.tableRow1);
        row2 = (TableRow) findViewById(R.id.tableRow2);

        // Optional cells are looked up only when the model supports them. Unsupported ones stay
        // null and are therefore left out of systemItems and boilerItems below.
        outdoorAirTemp = systemType.supports(BoilerParameter.OUTDOOR_AIR_TEMP) ? (SystemDatapointView) findViewById(R.id.outdoorAirTemp) : null;
        systemSupplyTemp = systemType.supports(BoilerParameter.SYSTEM_SUPPLY_TEMP) ? (SystemDatapointView) findViewById(R.id.systemSupplyTemp) : null;
        systemReturnTemp = systemType.supports(BoilerParameter.SYSTEM_RETURN_TEMP) ? (SystemDatapointView) findViewById(R.id.systemReturnTemp) : null;
        this.dhwTemp = (SystemDatapointView) findViewById(R.id.dhwTemp);
        systemTargetTemp = (SystemDatapointView) findViewById(R.id.systemTargetTemp);

        this.inletWaterTemp = (SystemDatapointView) findViewById(R.id.inletWaterTemp);
        this.deltaT = (SystemDatapointView) findViewById(R.id.deltaT);
        this.outletWaterTemp = (SystemDatapointView) findViewById(R.id.outletWaterTemp);
        this.flueTemp = (SystemDatapointView) findViewById(R.id.flueTemp);
        this.flameCurrent1 = (SystemDatapointView) findViewById(R.id.flameCurrent1);

        flameCurrent2 = systemType.supports(BoilerParameter.FLAME_CURRENT_2) ? (SystemDatapointView) findViewById(R.id.flameCurrent2) : null;
        premixTemp1 = systemType.supports(BoilerParameter.PREMIX_TEMP) ? (SystemDatapointView) findViewById(R.id.premixTemp1) : null;
        premixTemp2 = systemType.supports(BoilerParameter.PREMIX_TEMP_2) ? (SystemDatapointView) findViewById(R.id.premixTemp2) : null;

        // Render the o2 box only when the O2 kit is supported
        boilerWetO2 = !systemType.supports(BoilerParameter.O2_KIT) ? null : (SystemDatapointView) findViewById(R.id.boiler_view_wet_o2);

        // Check the system type to see if it is a water heater or not
        if (systemType.supports(BoilerParameter.WATER_HEATER_PANE)) {
            // systemTargetTemp is only hidden here, not removed, so it still counts in systemItems
            // and in the system header span.
            systemHeader.setVisibility(View.GONE);
            systemTargetTemp.setVisibility(View.GONE);

            dhwTemp.setDescription(Strings.getUnitString(R.string.sensor_dhw_temp_tank, systemType));
            boilerTitle.setText(Strings.getString(R.string.sensor_wh_title));
        } else {
            dhwTemp.setDescription(Strings.getUnitString(R.string.sensor_dhw_temp, systemType));
        }

        if (systemType.supports(BoilerParameter.FLAME_CURRENT_2)) {
            // With a second flame current present, the first cell's description is replaced by the
            // flame_current_1 string.
            flameCurrent1.setDescription(getContext().getString(R.string.flame_current_1));
        }

        if (systemType.supports(BoilerParameter.PREMIX_TEMP_2)) {
            premixTemp1.setDescription(getContext().getString(R.string.sensor_premix_temp1));
        }

        if (systemType.supports(BoilerParameter.DHW_FAUCET_ICON) && dhwTemp != null) {
            dhwTemp.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.faucet));
        }

        // The order of the adds below is the display order and decides which cells fall in row1
        // and which in row2.
        systemItems = new ArrayList<SystemDatapointView>();
        boilerItems = new ArrayList<SystemDatapointView>();

        if (outdoorAirTemp != null) systemItems.add(outdoorAirTemp);
        if (systemSupplyTemp != null) systemItems.add(systemSupplyTemp);
        if (systemReturnTemp != null) systemItems.add(systemReturnTemp);
        if (dhwTemp != null) systemItems.add(dhwTemp);
        if (systemTargetTemp != null) systemItems.add(systemTargetTemp);

        if (inletWaterTemp != null) boilerItems.add(inletWaterTemp);
        if (deltaT != null) boilerItems.add(deltaT);
        if (outletWaterTemp != null) boilerItems.add(outletWaterTemp);
        if (flueTemp != null) boilerItems.add(flueTemp);
        if (flameCurrent1 != null) boilerItems.add(flameCurrent1);
        if (flameCurrent2 != null) boilerItems.add(flameCurrent2);
        if (premixTemp1 != null) boilerItems.add(premixTemp1);
        if (premixTemp2 != null) boilerItems.add(premixTemp2);
        if (boilerWetO2 != null) boilerItems.add(boilerWetO2);

        // Lay out the rows in their default order.
        row1.removeAllViews();
        row2.removeAllViews();

        // Each group takes ceil(n/2) columns; for example, 5 system items give (5+1)/2 = 3 and 9
        // boiler items give 5. These spans size the headers and feed the text-size threshold.
        int col1Span = (systemItems.size() + 1) / 2;
        int col2Span= (boilerItems.size() + 1) / 2;

        boolean isWrapText = col1Span + col2Span >= spanThreshold;

        // The system group draws right borders unless the model uses the water-heater pane; the
        // boiler group never does.
        layoutRows(systemItems,   !systemType.supports(BoilerParameter.WATER_HEATER_PANE), isWrapText);
        layoutRows(boilerItems, false, isWrapText);

        // Set the header span
        TableRow.LayoutParams systemHeaderParams = (TableRow.LayoutParams) systemHeader.getLayoutParams();
        systemHeaderParams.span = col1Span;
        systemHeader.setLayoutParams(systemHeaderParams);

        TableRow.LayoutParams boilerHeaderParams = (TableRow.LayoutParams) boilerHeader.getLayoutParams();
        boilerHeaderParams.span = col2Span;
        boilerHeader.setLayoutParams(boilerHeaderParams);


        // Formatters are attached only at run time, not in the layout editor preview.
        if (!isInEditMode()) {
            // All temperature cells share one formatter from Analytics, while the flame currents
            // use microamps and the O2 cell uses percent.
            TemperatureFormatter tempFormat = Analytics.getInstance().getTemperatureFormatter();
            MicroampFormatter microFormat = new MicroampFormatter();
            PercentFormatter percentFormatter = new PercentFormatter();

            if (outdoorAirTemp != null) {
                outdoorAirTemp.setFormatter(tempFormat);
            }

            if (systemSupplyTemp != null) {
                systemSupplyTemp.setFormatter(tempFormat);
            }

            if (inletWaterTemp != null) {
                inletWaterTemp.setFormatter(tempFormat);
            }

            if (this.deltaT != null) {
                this.deltaT.setFormatter(tempFormat);
            }

            if (outletWaterTemp != null) {
                outletWaterTemp.setFormatter(tempFormat);
            }

            if (this.dhwTemp != null) {
                this.dhwTemp.setFormatter(tempFormat);
            }

            if (flueTemp != null) {
                flueTemp.setFormatter(tempFormat);
            }

            if (systemReturnTemp != null) {
                systemReturnTemp.setFormatter(tempFormat);
            }

            if (premixTemp1 != null) {
                premixTemp1.setFormatter(tempFormat);
            }

            if (premixTemp2 != null) {
                premixTemp2.setFormatter(tempFormat);
            }

            if (systemTargetTemp != null) {
                systemTargetTemp.setFormatter(tempFormat);
            }

            if (flameCurrent1 != null) {
                flameCurrent1.setFormatter(microFormat);
            }

            if (flameCurrent2 != null) {
                flameCurrent2.setFormatter(microFormat);
            }

            if (boilerWetO2 != null) {
                boilerWetO2.setFormatter(percentFormatter);
            }
        }
    }

    /**
     * Places the first ceil(n/2) items in row1 and the rest in row2, each inside a FrameLayout
     * wrapper. It runs once per group, so the boiler group's cells are appended after the system
     * group's in both rows.
     */
    private void layoutRows(ArrayList<SystemDatapointView> items, boolean autoSplit, boolean isWrapText) {
        int span = (items.size() + 1) / 2;

        for (int i = 0; i < items.size(); i++) {
            // Layout the first half to row 1 and second half to row two
            TableRow row = (i < span) ? row1 : row2;
            // With autoSplit, the border goes on the last cell of this group in each row. For
            // example, 4 items give span 2, so indexes 1 and 3; with 5 items (span 3) index 5
            // never exists, so the filler cell below supplies row2's border.
            boolean addBorder = (i < span && autoSplit && i == span - 1) || (i >= span && autoSplit && i == span * 2 - 1);

            if (isWrapText) {
                items.get(i).setTextSize(placeholderValue);
            }

            // Wrap the entries to give them a style border
            View item = items.get(i);
            // The cell's existing parent is reused as its wrapper and cast to FrameLayout, so the
            // layout must nest each cell in one; a new wrapper is made only for a cell with no
            // parent.
            FrameLayout layoutWrapper = (FrameLayout) item.getParent();

            if (layoutWrapper == null) {
                layoutWrapper = new FrameLayout(getContext());
                layoutWrapper.addView(item);
            }

            row.addView(layoutWrapper);

            // Add the right border to this column
            if (addBorder) {
                layoutWrapper.setBackgroundResource(R.drawable.right_border);
            }
        }

        // Pad out the last element so it splits the width in two.
        if (items.size() % 2 == 1) {
            // Zero width with weight 1 makes the blank filler take an equal share. An odd group
            // then fills row2 to the same column count as row1; for example, 3 items put 2 in row1
            // and 1 plus this filler in row2.
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
            FrameLayout layoutWrapper = new FrameLayout(getContext());
            layoutWrapper.setLayoutParams(rowParams);
            // The filler is an empty SystemDatapointView styled with the same SensorTableDatapoint
            // theme as the table's cells.
            layoutWrapper.addView(new SystemDatapointView(new ContextThemeWrapper(getContext(), R.style.SensorTableDatapoint), true));
            row2.addView(layoutWrapper);

            if (autoSplit) {
                layoutWrapper.setBackgroundResource(R.drawable.right_border);
            }
        }
    }
}
