/*
 * Shows a grid of boiler sensor readings whose tiles depend on the boiler model. update works out
 * the controller's model, calls buildLayout again when the model changes, then refreshes a fixed
 * list of readings by data code through updateDatapoint. updateDatapoint maps a code to its tile
 * and to a value from the controller's properties view, converts temperatures for display, and
 * shows null for any value outside the range the controller's display gives for that code.
 * buildLayout inflates the layout again, drops tiles the model does not support by setting their
 * fields to null, and splits the remaining frames across two table rows.
 */
package com.norberex.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.core.content.ContextCompat;

import app.limits.RangeProvider;
import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.O2Status;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.PercentFormatter;
import com.norberex.ui.MicroampFormatter;
import com.norberex.ui.Strings;
import com.norberex.ui.TemperatureFormatter;
import com.norberex.ui.views.GradientHeaderTitle;
import com.norberex.ui.views.SystemDatapointView;

import java.util.ArrayList;

public class SensorView extends LinearLayout
{
    /**
     * Starts as UNKNOWN, so the constructor builds the UNKNOWN layout and update rebuilds it once
     * a different model arrives.
     */
    private BoilerModel boilerType = BoilerModel.UNKNOWN;
    /**
     * Each tile field is reassigned by buildLayout and set to null when the current model drops
     * that tile; updateDatapoint skips a null tile.
     */
    private SystemDatapointView outdoorAirTempView;
    private SystemDatapointView hwgTempView;
    private SystemDatapointView hwgTankTempView;
    private SystemDatapointView supplyTempView;
    private SystemDatapointView inletWaterTempView;
    private SystemDatapointView outletWaterTempView;
    private SystemDatapointView deltaTView;
    private SystemDatapointView flueTempView;
    private SystemDatapointView flameCurrentView;
    private SystemDatapointView flameCurrent2View;
    private SystemDatapointView returnTempView;
    private SystemDatapointView premixTemp1View;
    private SystemDatapointView premixTemp2View;
    private SystemDatapointView wetO2View;
    private GradientHeaderTitle boilerTitle;
    private GradientHeaderTitle systemTitle;
    private LinearLayout systemRow;


    /**
     * Builds the UNKNOWN layout at once, so the tiles exist before the first update.
     */
    public SensorView(final Context context, final AttributeSet attributeSet)
    {
        super(context, attributeSet);
        buildLayout();
    }


    /**
     * With a null controller the layout is kept and each listed tile is given null, because
     * updateDatapoint then finds no view to read.
     */
    public void update(final BoilerController ctz)
    {
        if (ctz != null)
        {
            BoilerModel newBoilerType;
            // A null model is treated as UNKNOWN, giving the same layout as the initial one.
            if (ctz.getBoilerType() == null)
            {
                newBoilerType = BoilerModel.UNKNOWN;
            }
            else
            {
                newBoilerType = ctz.getBoilerType();
            }

            // The layout is rebuilt only on a model change, so an ordinary update does not inflate
            // the views again.
            if (this.boilerType != newBoilerType)
            {
                this.boilerType = newBoilerType;
                buildLayout();
            }
        }

        // Data codes of the displayed sensor readings
        updateDatapoint(ctz, 334);
        updateDatapoint(ctz, 336);
        updateDatapoint(ctz, 328);
        updateDatapoint(ctz, 335);
        updateDatapoint(ctz, 333);
        updateDatapoint(ctz, 337);
        updateDatapoint(ctz, 338);
        updateDatapoint(ctz, 339);
        updateDatapoint(ctz, 329);
        updateDatapoint(ctz, 330);
        updateDatapoint(ctz, 331);
        updateDatapoint(ctz, 362);
    }


    /**
     * Public so one code can be refreshed alone; a code with no case leaves dataView null and
     * changes nothing.
     */
    public void updateDatapoint(final BoilerController ctrl, int dataCode)
    {
        // view is null when there is no controller or getView returns null, and each case then
        // yields a null value.
        Disposable view = (ctrl == null) ? null : ctrl.getView();

        SystemDatapointView dataView = null;
        Number value = null;

        switch (dataCode)
        {
            // The three O2 codes share one rule: the corrected concentration shows only when the
            // sensor reports connected and its status is READY; otherwise the value stays null.
            case 360:
            {
                dataView = this.wetO2View;
                if (view != null)
                {
                    AylaBoilerProperties oldAbp = (AylaBoilerProperties) view;
                    Boolean isO2Connected = oldAbp.getO2SensorConnected();
                    O2Status status = oldAbp.getO2SensorStatus();
                    if (isO2Connected != null &&
                        status != null &&
                        isO2Connected && status == O2Status.READY)
                    {
                        value = oldAbp.getO2ConcentrationCorrected();
                    }
                }
                break;
            }
            case 362:
            {
                dataView = this.wetO2View;
                if (view != null)
                {
                    AylaBoilerProperties oldAbp = (AylaBoilerProperties) view;
                    Boolean isO2Connected = oldAbp.getO2SensorConnected();
                    O2Status status = oldAbp.getO2SensorStatus();
                    if (isO2Connected != null &&
                        status != null &&
                        isO2Connected && status == O2Status.READY)
                    {
                        value = oldAbp.getO2ConcentrationCorrected();
                    }
                }
                break;
            }
            case 365:
            {
                dataView = this.wetO2View;
                if (view != null)
                {
                    AylaBoilerProperties oldAbp = (AylaBoilerProperties) view;
                    Boolean isO2Connected = oldAbp.getO2SensorConnected();
                    O2Status status = oldAbp.getO2SensorStatus();
                    if (isO2Connected != null &&
                        status != null &&
                        isO2Connected && status == O2Status.READY)
                    {
                        value = oldAbp.getO2ConcentrationCorrected();
                    }
                }
                break;
            }
            // Either water temperature code also recomputes the delta tile from both readings, so
            // the delta follows whichever side changed.
            case 333:
                dataView = this.outletWaterTempView;
                value = (view == null) ? null : convertTemperature(((AylaBoilerProperties)view).getSensorOutletTemp());
                if (view == null)
                {
                    updateDelta(null, null);
                }
                else
                {
                    AylaBoilerProperties oldAbp = (AylaBoilerProperties) view;
                    updateDelta(oldAbp.getSensorInletTemp(), oldAbp.getSensorOutletTemp());
                }
                break;
            case 335:
                dataView = this.inletWaterTempView;
                value = (view == null) ? null : convertTemperature(((AylaBoilerProperties)view).getSensorInletTemp());
                if (view == null)
                {
                    updateDelta(null, null);
                }
                else
                {
                    AylaBoilerProperties oldAbp = (AylaBoilerProperties) view;
                    updateDelta(oldAbp.getSensorInletTemp(), oldAbp.getSensorOutletTemp());
                }
                break;
            case 328:
                dataView = this.supplyTempView;
                value = (view == null) ? null : convertTemperature(((AylaBoilerProperties)view).getSensorSystemTemp());
                break;
            case 329:
                dataView = this.returnTempView;
                value = (view == null) ? null : convertTemperature(((AylaBoilerProperties)view).getSensorReturnTemp());
                break;
            case 337:
                dataView = this.flueTempView;
                value = (view == null) ? null : convertTemperature(((AylaBoilerProperties)view).getSensorFlueTemp());
                break;
            case 338:
                dataView = this.flameCurrentView;
                value = (view == null) ? null : ((AylaBoilerProperties)view).getSensorFlameCurrent();
                break;
            case 339:
                dataView = this.flameCurrent2View;
                value = (view == null) ? null : ((AylaBoilerProperties)view).getSensorFlameCurrent2();
                break;
            case 330:
                dataView = this.premixTemp1View;
                value = (view == null) ? null : convertTemperature(((AylaBoilerProperties)view).getPremixTemp1());
                break;
            case 331:
                dataView = this.premixTemp2View;
                value = (view == null) ? null : convertTemperature(((AylaBoilerProperties)view).getPremixTemp2());
                break;
            case 336:
                dataView = this.hwgTempView;
                value = (view == null) ? null : convertTemperature(((AylaBoilerProperties)view).getSensorHwgTemp());
                // Water-heater models show the same reading on the tank tile instead; buildLayout
                // sets hwgTankTempView to null for other models, so the swap happens only on the
                // models that keep that tile.
                if (this.boilerType.supports(BoilerParameter.WATER_HEATER_PANE))
                {
                    dataView = this.hwgTankTempView;
                    value = (view == null) ? null : convertTemperature(((AylaBoilerProperties)view).getSensorHwgTemp());
                }
                break;
            case 334:
                dataView = this.outdoorAirTempView;
                value = (view == null) ? null : convertTemperature(((AylaBoilerProperties)view).getSensorOutdoorTemp());
                break;
        }

        if (dataView != null)
        {
            // A range filters the value only when both the display and a range for this code
            // exist; a value outside that range is shown as null, and with no range the value
            // passes unchanged.
            RangeProvider dsp = (ctrl == null) ? null : ctrl.getDisplay();
            RangeProvider.Range range = (dsp == null) ? null : dsp.getRangeForCode(dataCode);
            dataView.setValue((range == null || value == null || range.contains(value)) ? value : null);
        }
    }


    /**
     * Delta is outlet minus inlet, each converted for display first, so converted values of 60
     * outlet and 45 inlet show 15; a missing reading clears the tile.
     */
    private void updateDelta(final Integer inletWaterTemp, final Integer
        outletWaterTemp)
    {
        if (this.deltaTView != null)
        {
            if (inletWaterTemp == null || outletWaterTemp == null)
            {
                this.deltaTView.clear();
        }
        else
        {
                this.deltaTView.setValue(convertTemperature(outletWaterTemp) -
                                         convertTemperature(inletWaterTemp));
            }
        }
    }


    /**
     * Null passes through unchanged, so callers can convert readings that may be missing without
     * their own check.
     */
    private Integer convertTemperature(final Integer temperature)
    {
        return temperature != null ? LimitUtil.toDisplay(temperature) : temperature;
    }


    /**
     * Must run after boilerType is set, since every support check reads it; it also takes each
     * tile field from the new layout, undoing the nulls left by the previous model.
     */
    private void buildLayout()
    {
        ArrayList<FrameLayout> visibleFrames;

        // Get rid of all the views before inflating the layout again.
        removeAllViews();
        inflate(getContext(), R.layout.home_sensor_view, this);

        this.outdoorAirTempView = findViewById(R.id.outdoor_air_temp);
        this.hwgTempView = findViewById(R.id.hwg_temp);
        this.hwgTankTempView = findViewById(R.id.hwg_temp_Tank);
        this.supplyTempView = findViewById(R.id.supply_temp);
        this.returnTempView = findViewById(R.id.returnTemp);
        this.outletWaterTempView = findViewById(R.id.outlet_water_temp);
        this.inletWaterTempView = findViewById(R.id.inlet_water_temp);
        this.deltaTView = findViewById(R.id.delta_t);
        this.flueTempView = findViewById(R.id.flue_temp);
        this.flameCurrentView = findViewById(R.id.flame_current);
        this.flameCurrent2View = findViewById(R.id.flame_current2);
        this.premixTemp1View = findViewById(R.id.premixTemp1);
        this.premixTemp2View = findViewById(R.id.premixTemp2);
        this.wetO2View = findViewById(R.id.home_sensors_wet_o2);
        this.boilerTitle = findViewById(R.id.boiler_title);
        this.systemTitle = findViewById(R.id.system_title);
        this.systemRow = findViewById(R.id.systemRow);

        this.hwgTempView.setDescription(Strings.getUnitString(R.string.sensor_dhw_temp,
                                                              this.boilerType));
        this.hwgTankTempView.setDescription(Strings.getUnitString(R.string.sensor_dhw_temp_tank,
                                                                  this.boilerType));

        // Unsupported system tiles are removed from systemRow and their fields set to null, so
        // updateDatapoint and the formatter setup skip them.
        if (!this.boilerType.supports(BoilerParameter.OUTDOOR_AIR_TEMP))
        {
            FrameLayout frameLayout = findViewById(R.id.outdoorAirTempFrame);
            this.systemRow.removeView(frameLayout);
            this.outdoorAirTempView = null;
        }

        if (!this.boilerType.supports(BoilerParameter.SYSTEM_RETURN_TEMP))
        {
            FrameLayout frameLayout = findViewById(R.id.systemReturnTempFrame);
            this.systemRow.removeView(frameLayout);
            this.returnTempView = null;
        }

        // These frames are looked up in the fresh layout, then the chosen ones are collected in
        // display order and moved into the table rows.
        FrameLayout inletWaterTempFrame = findViewById(R.id.inletWaterTempFrame);
        FrameLayout deltaTFrame = findViewById(R.id.deltaTFrame);
        FrameLayout outletWaterTempFrame = findViewById(R.id.outletWaterTempFrame);
        FrameLayout flueTempFrame = findViewById(R.id.flueTempFrame);
        FrameLayout flameCurrent1Frame = findViewById(R.id.flameCurrent1Frame);
        FrameLayout flameCurrent2Frame = findViewById(R.id.flameCurrent2Frame);
        FrameLayout premixTemp1Frame = findViewById(R.id.premixTemp1Frame);
        FrameLayout premixTemp2Frame = findViewById(R.id.premixTemp2Frame);
        FrameLayout hwgTankTempFrame = findViewById(R.id.hwgTempFrame_Tank_temp);
        FrameLayout wetO2Frame = findViewById(R.id.wetO2Frame);
        FrameLayout blankFrame = findViewById(R.id.blankFrame);

        visibleFrames = new ArrayList<>();
        // Water-heater models hide the system section, retitle the boiler section and put the tank
        // tile first; other models drop the tank tile.
        if (this.boilerType.supports(BoilerParameter.WATER_HEATER_PANE))
        {
            this.systemTitle.setVisibility(GONE);
            this.systemRow.setVisibility(GONE);
            this.boilerTitle.setText(R.string.sensor_wh_title);
            visibleFrames.add(hwgTankTempFrame);
        }
        else
        {
            this.hwgTankTempView = null;
        }
        visibleFrames.add(inletWaterTempFrame);
        visibleFrames.add(deltaTFrame);
        visibleFrames.add(outletWaterTempFrame);
        visibleFrames.add(flueTempFrame);
        visibleFrames.add(flameCurrent1Frame);
        if (this.boilerType.supports(BoilerParameter.PREMIX_TEMP))
        {
            visibleFrames.add(premixTemp1Frame);
        }
        else
        {
            this.premixTemp1View = null;
        }
        if (this.boilerType.supports(BoilerParameter.PREMIX_TEMP_2))
        {
            visibleFrames.add(premixTemp2Frame);
            // The first premix tile is relabelled only when a second premix sensor exists; this
            // call needs PREMIX_TEMP to be supported as well, since premixTemp1View is otherwise
            // null here.
            this.premixTemp1View.setDescription(getContext().getString(R.string.sensor_premix_temp1));
        }
        else
        {
            this.premixTemp2View = null;
        }
        if (this.boilerType.supports(BoilerParameter.FLAME_CURRENT_2))
        {
            visibleFrames.add(flameCurrent2Frame);
        }
        else
        {
            // With one flame sensor, the remaining tile gets the sensor_flame_current label and
            // the second tile's field is set to null.
            this.flameCurrentView.setDescription(getContext().getString(R.string.sensor_flame_current));
            this.flameCurrent2View = null;
        }
        if (this.boilerType.supports(BoilerParameter.O2_KIT))
        {
            visibleFrames.add(wetO2Frame);
        }
        else
        {
            this.wetO2View = null;
        }

        // Models that support it get the faucet drawable as the hot-water tile's icon.
        if (this.boilerType.supports(BoilerParameter.DHW_FAUCET_ICON))
        {
            if (this.hwgTempView != null)
            {
                this.hwgTempView.setIcon(ContextCompat.getDrawable(getContext(), R.drawable
                        .faucet));
            }
        }

        // Adding 1 before integer division rounds up, so row1 holds the larger half: 7 frames give
        // rowCount 4, with 4 frames in row1 and 3 in row2.
        int rowCount = (visibleFrames.size() + 1) / 2; // magic to round up
        TableRow row1 = findViewById(R.id.boilerTableRow1);
        TableRow row2 = findViewById(R.id.boilerTableRow2);
        //Setup row3 but remove its child views
        TableRow row3 = findViewById(R.id.boilerTableRow3);
        // Emptying every row first means the rows hold only the frames chosen below, placed in
        // visibleFrames order.
        row1.removeAllViews();
        row2.removeAllViews();
        row3.removeAllViews();

        for (int i = 0; i < visibleFrames.size(); i++)
        {
            if (i < rowCount)
            {
                row1.addView(visibleFrames.get(i));
            }
            else
            {
                row2.addView(visibleFrames.get(i));
            }
        }
        // An odd count leaves row2 one cell short, so blankFrame fills it: with 7 frames row2
        // holds 3 frames plus the blank.
        if ((visibleFrames.size() % 2) != 0)
        {
            row2.addView(blankFrame);
        }

        // Skipped in the layout editor's preview, so the Analytics formatter lookup runs only in
        // the app.
        if (!isInEditMode())
        {
            // One formatter of each kind is shared by every tile that uses it.
            TemperatureFormatter temperatureFormatter = Analytics.getInstance().getTemperatureFormatter();
            MicroampFormatter microampFormatter = new MicroampFormatter();
            PercentFormatter percentFormatter =  new PercentFormatter();

            this.hwgTempView.setFormatter(temperatureFormatter);
            this.supplyTempView.setFormatter(temperatureFormatter);
            this.inletWaterTempView.setFormatter(temperatureFormatter);
            this.outletWaterTempView.setFormatter(temperatureFormatter);
            this.deltaTView.setFormatter(temperatureFormatter);
            this.flueTempView.setFormatter(temperatureFormatter);
            this.flameCurrentView.setFormatter(microampFormatter);
            // Only the tiles that buildLayout may have set to null are checked; the tiles set
            // above without a check are never set to null.
            if (this.outdoorAirTempView != null)
            {
                this.outdoorAirTempView.setFormatter(temperatureFormatter);
            }
            if (this.hwgTankTempView != null)
            {
                this.hwgTankTempView.setFormatter(temperatureFormatter);
            }
            if (this.wetO2View != null)
            {
                this.wetO2View.setFormatter(percentFormatter);
            }
            if (this.premixTemp1View != null)
            {
                this.premixTemp1View.setFormatter(temperatureFormatter);
            }
            if (this.premixTemp2View != null)
            {
                this.premixTemp2View.setFormatter(temperatureFormatter);
            }
            if (this.flameCurrent2View != null)
            {
                this.flameCurrent2View.setFormatter(microampFormatter);
            }
            if (this.returnTempView != null)
            {
                this.returnTempView.setFormatter(temperatureFormatter);
            }
        }
    }
}
