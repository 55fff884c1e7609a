/*
 * Describes one boiler model to the rest of the program through the BoilerModel interface: an
 * ordered list of BoilerParameter entries, a display name and title, the Page source family, value
 * ranges, and lookups for lockout and blocking codes. All data sits in static final fields built
 * once when the class is initialized, so every instance and every call share the same title,
 * parameter array and range provider. Value ranges come from a nested PageRangeProvider subclass
 * that overrides a handful of setting numbers and passes every other number to the page defaults.
 * No per-instance state is kept, so calls can come in any order.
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

public final class PowerFinExtSettings implements BoilerModel
{
    private static final Source page = Source.Page;
    /**
     * Looked up once at class initialization, so later calls to getTitle return this same string,
     * not a fresh lookup.
     */
    private static final String title = Strings.getString(R.string.hotwater_hw);

    /**
     * Handed out unchanged by getParameters; each caller gets this same array object, so writing
     * into it changes what all later callers see. Entries stay in the order listed here.
     */
    private static final BoilerParameter [] parameters = new BoilerParameter[]
    {
        BoilerParameter.SH_SETPOINT,
        BoilerParameter.OUTDOOR_AIR_TEMP,
        BoilerParameter.SYSTEM_SUPPLY_TEMP,
        BoilerParameter.SYSTEM_RETURN_TEMP,
        BoilerParameter.THREE_WAY_VALVE,
        BoilerParameter.BMS_VOLTAGE,
        BoilerParameter.RATE_OUT,
        BoilerParameter.GAS_PRESSURE_SWITCH,
        BoilerParameter.FLOW_SWITCH,
        BoilerParameter.SYSTEM_PUMP_STATUS,
        BoilerParameter.BOILER_PUMP_STATUS,
        BoilerParameter.SYSTEM_PUMP_INPUT_VOLTAGE,
        BoilerParameter.THREE_WAY_VALVE,
        BoilerParameter.MULTIPLE_IGNITION_TYPES,
        BoilerParameter.BLOCKED_DRAIN_SWITCH,
        BoilerParameter.LOUVER_RELAY_SWITCH,
        BoilerParameter.DHW_PUMP_STATUS,
        BoilerParameter.PUMP_VIEW,
        BoilerParameter.SYSTEM_PUMP_MODE,
        BoilerParameter.BOILER_PUMP_OUTPUT_VOLTAGE,
        BoilerParameter.DHW_PUMP_MODE,
        BoilerParameter.DHW_SYSTEM_PUMP_MODE,
        BoilerParameter.CASCADES,
        BoilerParameter.CASCADE_MODULATIONS,
        BoilerParameter.CASCADE_MAX_NON_COND_SETPOINT,
        BoilerParameter.CASCADE_TOTAL,
        BoilerParameter.BMS_BAS,
        BoilerParameter.GRAPH_BY_QUARTILE,
        BoilerParameter.RUNTIME_HISTORY_BY_QUARTILE,
        BoilerParameter.RUNTIME_HISTORY_NON_TOTAL_COUNTS,
        BoilerParameter.SYSTEM_TARGET_TEMP,
        BoilerParameter.DHW_BOILER_SETPOINT,
        BoilerParameter.DHW_TANK_OFFSET_FIXED,
        BoilerParameter.ARHL,
        BoilerParameter.DHW_TANK_OFFSET_DIFF,
        BoilerParameter.ALL_SYSTEM_PUMP_MODES,
        BoilerParameter.RAPID_SETUP,
        BoilerParameter.ADVANCED_SETUP,
        BoilerParameter.DYNAMIC_FROST_HYS,
        BoilerParameter.CONTROLLING_SENSOR,
        BoilerParameter.ANTI_CYCLE_POWER,
        BoilerParameter.DHW_SETUP,
        BoilerParameter.DHW_PUMP_SETUP,
        BoilerParameter.DHW_PUMP_ANTI_SEIZE,
        BoilerParameter.HWG_FAN_SPEED_AS_RATE,
        BoilerParameter.OUTDOOR_RESET,
        BoilerParameter.OUTDOOR_RESET_BOOST,
        BoilerParameter.OUTDOOR_RESET_BOOST_TIME_MINUTE,
        BoilerParameter.OUTDOOR_AIR_RESET_GRAPH,
        BoilerParameter.PUMP_SETUP,
        BoilerParameter.CASCADE_OFFSET_DIFF,
        BoilerParameter.CASCADE_BLOCK_TIME,
        BoilerParameter.CASCADE_REDUNDANT_LEADER,
        BoilerParameter.CASCADE_MAX_NON_COND_SETPOINT_EDITABLE,
        BoilerParameter.CASCADE_MAX_COND_SETPOINT,
        BoilerParameter.RAMP_DELAY,
        BoilerParameter.LIMITED_TOTAL_RAMP_DELAY,
        BoilerParameter.SH_SETBACK,
        BoilerParameter.DHW_SETBACK,
        BoilerParameter.SWITCHING_TIME_IN_MINUTES,
        BoilerParameter.HARDWARE_VERSION,
        BoilerParameter.INLET_CONTROL_DELAY
    };

    /**
     * A single provider shared by all instances; the nested class has no fields, so sharing it
     * carries no state between callers.
     */
    private static final RangeProvider ranges = new PowerFinExtRanges();

    // Model-specific value ranges; all other settings use the page defaults.
    private static class PowerFinExtRanges extends PageRangeProvider
    {
        @Override public Range getRangeForSetting(int param)
        {
            // Overrides apply only to the setting numbers listed here. For example
            // getRangeForSetting(18) falls through 18, 25, 38 and 47 to the return under 86 and
            // gets Range(32, 215), while 5 matches no case and gets whatever PageRangeProvider
            // returns.
            switch (param)
            {
                case 37: return new Range(32, 230);
                case 11: // no break
                case 18: // no break
                case 25: // no break
                case 38: // no break
                case 47: // no break
                case 86:
                    return new Range(32, 215);
                case 31: return new Range(32, 225);
                // Setting 144 is the one override here whose bounds do not start at 32.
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
        // A new mapper is built on each call, so separate callers never share one instance.
        return new GalaxieFaultMapper();
    }

    @Override
    public BoilerParameter[] getParameters() {
        // No copy is made; see the note on the array for what that means for callers.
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
        // Built fresh on each call, like the lockout lookup above.
        return new StandardBlockingCodeLookup();
    }

    @Override
    public String getName() { return "POWER-FIN"; }

    @Override
    public boolean isWaterHeater() {
        return true;
    }
}
