/*
 * Describes the POWER-FIN WH model through the BoilerModel interface, with a shorter parameter
 * list built around water-heater panes, tank and pump settings. As in the other Page-family
 * models, every value is a static final field created once at class initialization and shared by
 * all instances. A nested PageRangeProvider subclass narrows three setting numbers and sends every
 * other number to the page defaults. The class is not final, so it can be subclassed.
 */
package com.norberex.boiler.config;

import app.limits.page.PageRangeProvider;
import app.limits.RangeProvider;
import app.limits.source.Source;
import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.GalaxieFaultMapper;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.fault.StandardBlockingCodeLookup;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class PowerFinWhSettings implements BoilerModel
{
    private static final Source page = Source.Page;
    private static final String title = Strings.getString(R.string.hotwater_hw);

    /**
     * The same array object is returned to every caller of getParameters, in this order.
     */
    private static final BoilerParameter[] parameters = new BoilerParameter[]
    {
        BoilerParameter.RATE_OUT,
        BoilerParameter.GAS_PRESSURE_SWITCH,
        BoilerParameter.AIR_PRESSURE_SWITCH,
        BoilerParameter.FLOW_SWITCH_AS_LOW_WATER_CUTOFF,
        BoilerParameter.WATER_HEATER_PANE,
        BoilerParameter.BLOCKED_DRAIN_SWITCH,
        BoilerParameter.LOUVER_RELAY_SWITCH,
        BoilerParameter.DHW_PUMP_STATUS,
        BoilerParameter.DHW_SYSTEM_PUMP_MODE,
        BoilerParameter.SERVICE_GAS_VALVE_1,
        BoilerParameter.CASCADES,
        BoilerParameter.CASCADE_TOTAL,
        BoilerParameter.BMS_BAS,
        BoilerParameter.TANK_STAT_PANE,
        BoilerParameter.WATER_HEATER_HISTORY,
        BoilerParameter.DHW_TANK_OFFSET_DIFF,
        BoilerParameter.RAPID_SETUP,
        BoilerParameter.ADVANCED_SETUP,
        BoilerParameter.DYNAMIC_FROST_HYS,
        BoilerParameter.DHW_PUMP_SETUP,
        BoilerParameter.DYNAMIC_DHW_MAX_FAN_SPEED_LIMITS,
        BoilerParameter.DHW_PUMP_ANTI_SEIZE,
        BoilerParameter.DYNAMIC_DHW_PUMP_DELAY_MIN,
        BoilerParameter.OUTDOOR_RESET_BOOST,
        BoilerParameter.CASCADE_BLOCK_TIME,
        BoilerParameter.CASCADE_REDUNDANT_LEADER,
        BoilerParameter.RAMP_DELAY,
        BoilerParameter.DHW_SETBACK
    };

    private static final RangeProvider ranges = new PowerFinWhRanges();

    // Model-specific value ranges; all other settings use the page defaults.
    private static class PowerFinWhRanges extends PageRangeProvider
    {
        /**
         * Overrides only 37, 31 and 144. Setting 37 gets Range(32, 210) and 31 gets Range(32,
         * 205), both lower tops than the other POWER-FIN models give. Any other number, such as
         * 38, returns the page default.
         */
        @Override public Range getRangeForSetting(int param)
        {
            switch (param)
            {
                case 37: return new Range(32, 210);
                case 31: return new Range(32, 205);
                case 144: return new Range(0, 9);
                default: return super.getRangeForSetting(param);
            }
        }
    }

    @Override
    public RangeProvider getDisplayTypes() { return ranges; }

    @Override
    public LockoutCodeLookup getSettingsSource()
    {
        return new GalaxieFaultMapper();
    }

    @Override
    public BoilerParameter[] getParameters() {
        // The shared static array is returned without copying.
        return parameters;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Source getFamily() {
        return page;
    }

    @Override
    public BlockingCodeLookup getSettingsFactory() {
        // A new blocking-code lookup is created on every call.
        return new StandardBlockingCodeLookup();
    }

    @Override
    public String getName() { return "POWER-FIN WH"; }

    @Override
    public boolean isWaterHeater() {
        return true;
    }
}
