/*
 * Supplies, through the BoilerModel methods, a fixed description of one boiler model: a list of
 * BoilerParameter entries, Source.Page as its family, a localized title, the name CREST, a
 * water-heater flag of true, and the range and code lookups to use with it. The title, family,
 * parameter list and range table are static fields set once at class initialization, so every
 * instance and every call sees the same objects. Its range table is a CrestRangeTable from
 * CrestPageProfile, so setting indices 34 and 35 get the same limits as in that profile. The
 * parameter list matches CrestPageProfile's, except that it adds CASCADE_MAX_NON_COND_SETPOINT and
 * leaves out PILOT_VALVE_STATUS.
 */
package com.norberex.boiler.config;

import app.limits.RangeProvider;
import app.limits.source.Source;
import com.norberex.boiler.N.fault.BaseLockoutCodeLookup;
import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.fault.StandardBlockingCodeLookup;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.config.CrestPageProfile.CrestRangeTable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

/**
 * Has no instance fields, so any two instances answer every method identically.
 */
public final class CrestAltPageProfile implements BoilerModel {
    /**
     * Returned by getFamily; the Page source, the same one CrestPageProfile reports.
     */
    private static final Source pageType = Source.Page;
    /**
     * Looked up once from the hotwater_hw string resource when the class is initialized, then
     * returned unchanged by every getTitle call.
     */
    private static final String label = Strings.getString(R.string.hotwater_hw);
    // Parameters supported by this model
    private static final BoilerParameter[] settings = {

                    BoilerParameter.SH_SETPOINT,
                    BoilerParameter.OUTDOOR_AIR_TEMP,
                    BoilerParameter.SYSTEM_SUPPLY_TEMP,
                    BoilerParameter.FLAME_CURRENT_2,
                    BoilerParameter.SYSTEM_RETURN_TEMP,
                    BoilerParameter.PREMIX_TEMP,
                    BoilerParameter.BMS_VOLTAGE,
                    BoilerParameter.RATE_OUT,
                    BoilerParameter.GAS_VALVE_2,

                    BoilerParameter.GAS_PRESSURE_SWITCH,
                    BoilerParameter.FLOW_SWITCH,
                    BoilerParameter.AIR_PRESSURE_SWITCH,

                    BoilerParameter.SYSTEM_PUMP_STATUS,
                    BoilerParameter.BOILER_PUMP_STATUS,
                    BoilerParameter.SYSTEM_PUMP_INPUT_VOLTAGE,
                    BoilerParameter.AIR_DAMPER,
                    BoilerParameter.MRHL_STATUS,
                    BoilerParameter.FLUE_DAMPER_PROVING_STATUS,
                    BoilerParameter.BLOCKED_DRAIN_SWITCH,
                    BoilerParameter.LOUVER_RELAY_SWITCH,
                    BoilerParameter.DHW_PUMP_STATUS,

                    BoilerParameter.O2_KIT,

                    BoilerParameter.PUMP_VIEW,
                    BoilerParameter.SYSTEM_PUMP_MODE,
                    BoilerParameter.BOILER_PUMP_OUTPUT_VOLTAGE,
                    BoilerParameter.DHW_PUMP_MODE,
                    BoilerParameter.DHW_SYSTEM_PUMP_MODE,

                    BoilerParameter.SERVICE_GAS_VALVE_1,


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
                    BoilerParameter.RAPID_SETUP,

                    BoilerParameter.ADVANCED_SETUP,

                    BoilerParameter.DYNAMIC_FROST_HYS,
                    BoilerParameter.CONTROLLING_SENSOR,
                    BoilerParameter.ANTI_CYCLE_POWER,
                    BoilerParameter.BOILER_RATE_MIN_SETTABLE,

                    BoilerParameter.DHW_SETUP,
                    BoilerParameter.DHW_PUMP_SETUP,
                    BoilerParameter.DHW_PUMP_ANTI_SEIZE,
                    BoilerParameter.HWG_FAN_SPEED_AS_RATE,


                    BoilerParameter.OUTDOOR_RESET,
                    BoilerParameter.OUTDOOR_RESET_BOOST,
                    BoilerParameter.OUTDOOR_RESET_BOOST_TIME_MINUTE,
                    BoilerParameter.OUTDOOR_AIR_RESET_GRAPH,


                    BoilerParameter.ALL_SYSTEM_PUMP_MODES,
                    BoilerParameter.PUMP_SETUP,


                    BoilerParameter.CASCADE_OFFSET_DIFF,
                    BoilerParameter.CASCADE_BLOCK_TIME,
                    BoilerParameter.CASCADE_NUM_PUMPS,
                    BoilerParameter.CASCADE_REDUNDANT_LEADER,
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
     * Hands back the one static CrestRangeTable, so indices 34 and 35 get the Crest-specific
     * ranges and every other index falls through to PageRangeProvider; all calls and instances
     * share this object.
     */
    @Override
    public RangeProvider getDisplayTypes() {
        return rangeTable;
    }

    /**
     * Builds a new BaseLockoutCodeLookup on every call instead of caching one.
     */
    @Override
    public LockoutCodeLookup getSettingsSource() {
        return new BaseLockoutCodeLookup();
    }

    @Override
    public Source getFamily() {
        return pageType;
    }

    /**
     * Returns the static array itself, not a copy, so a write into it would change what every
     * later caller and every instance sees; entries come back in declaration order.
     */
    @Override
    public BoilerParameter[] getParameters() {
        return settings;
    }

    /**
     * Like getSettingsSource, allocates a new StandardBlockingCodeLookup on each call.
     */
    @Override
    public BlockingCodeLookup getSettingsFactory() {
        return new StandardBlockingCodeLookup();
    }

    @Override
    public String getTitle() {
        return label;
    }

    /**
     * CrestPageProfile returns the same literal, so this value alone does not tell the two
     * profiles apart; their getParameters lists do.
     */
    @Override
    public String getName() {
        return "CREST";
    }

    /**
     * Always true here, as in CrestPageProfile; FtxlKhHeraldProfile is the profile in this package
     * that answers false.
     */
    @Override
    public boolean isWaterHeater() {
        return true;
    }

    /**
     * Built from the package-private nested class in CrestPageProfile, reachable because both
     * classes share the package; this is a separate instance from CrestPageProfile's own. Though
     * declared after the methods, it is set during class initialization, before any instance
     * method can run.
     */
    private static final RangeProvider rangeTable = new CrestRangeTable();
}
