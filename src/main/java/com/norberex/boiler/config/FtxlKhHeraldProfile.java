/*
 * Describes a boiler model read through the Herald source, where the two Crest profiles use Page.
 * It pairs HeraldRangeProvider for value limits with the legacy lockout-code lookup and the simple
 * blocking-code lookup, reports the name FTXL/KH, and answers false to isWaterHeater. Its
 * parameter list starts with VACATION and SKIP_SETBACK and includes entries such as SH2_SETPOINT,
 * LOOP_TEMPS and DHW_RECIRC_PUMP that neither Crest list has. Unlike the Crest profiles, the class
 * is not final; it keeps only static state, built once at class initialization.
 */
package com.norberex.boiler.config;

import app.limits.herald.HeraldRangeProvider;
import app.limits.RangeProvider;
import app.limits.source.Source;
import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.LegacyLockoutCodeLookup;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.fault.SimpleBlockingCodeLookup;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class FtxlKhHeraldProfile implements BoilerModel {
    /**
     * Herald rather than Page: the value getFamily reports for this model.
     */
    private static final Source pageType = Source.Herald;
    /**
     * Same hotwater_hw resource the Crest profiles use, resolved once when the class is
     * initialized.
     */
    private static final String label = Strings.getString(R.string.hotwater_hw);

    // Parameters supported by this model
    private static final BoilerParameter[] settings = {

            BoilerParameter.VACATION,
            BoilerParameter.SKIP_SETBACK,

            BoilerParameter.SH_SETPOINT,
            BoilerParameter.SH2_SETPOINT,
            BoilerParameter.OUTDOOR_AIR_TEMP,
            BoilerParameter.SYSTEM_SUPPLY_TEMP,
            BoilerParameter.LOOP_TEMPS,


            BoilerParameter.BMS_VOLTAGE,

            BoilerParameter.RATE_OUT,

            BoilerParameter.GAS_PRESSURE_SWITCH,
            BoilerParameter.FLOW_SWITCH,
            BoilerParameter.AIR_PRESSURE_SWITCH,

            BoilerParameter.SYSTEM_PUMP_STATUS,
            BoilerParameter.BOILER_PUMP_STATUS,
            BoilerParameter.SYSTEM_PUMP_INPUT_VOLTAGE,
            BoilerParameter.DHW_RECIRC_PUMP,

            BoilerParameter.BLOCKED_DRAIN_SWITCH,
            BoilerParameter.LOUVER_RELAY_SWITCH,
            BoilerParameter.DHW_PUMP_STATUS,
            BoilerParameter.PUMP_VIEW,
            BoilerParameter.SYSTEM_PUMP_MODE,
            BoilerParameter.SYSTEM_PUMP_STATUS,
            BoilerParameter.SYSTEM_PUMP_INPUT_VOLTAGE,
            BoilerParameter.BOILER_PUMP_OUTPUT_VOLTAGE,
            BoilerParameter.DHW_PUMP_MODE,
            BoilerParameter.DHW_SYSTEM_PUMP_MODE,
            BoilerParameter.SERVICE_GAS_VALVE_1,
            BoilerParameter.CASCADES,
            BoilerParameter.CASCADE_MEMBER_SIZE_SETABLE,
            BoilerParameter.CASCADE_TOTAL,
            BoilerParameter.BMS_BAS,
            BoilerParameter.SYSTEM_TARGET_TEMP,
            BoilerParameter.DHW_BOILER_SETPOINT,
            BoilerParameter.DHW_TANK_OFFSET_FIXED,
            BoilerParameter.ARHL,
            BoilerParameter.DHW_TANK_OFFSET_DIFF,
            BoilerParameter.RAPID_SETUP,
            BoilerParameter.ADVANCED_SETUP,
            BoilerParameter.ANTI_CYCLE_POWER,



            BoilerParameter.CONTROLLING_SENSOR,
            BoilerParameter.ANTI_CYCLE_POWER,
            BoilerParameter.DHW_SETUP,
            BoilerParameter.DHW_PUMP_SETUP,
            BoilerParameter.DYNAMIC_DHW_MAX_FAN_SPEED_LIMITS,
            BoilerParameter.DHW_RECIRC_PUMP_ANTI_SEIZE,
            BoilerParameter.DHW_PUMP_ANTI_SEIZE,
            BoilerParameter.DYNAMIC_DHW_PUMP_DELAY_MIN,
            BoilerParameter.OUTDOOR_RESET,
            BoilerParameter.OUTDOOR_RESET_BOOST,
            BoilerParameter.OUTDOOR_AIR_RESET_GRAPH,

            BoilerParameter.PUMP_SETUP,
            BoilerParameter.CASCADE_OFFSET_DIFF,
            BoilerParameter.CASCADE_BLOCK_TIME,
            BoilerParameter.CASCADE_NUM_PUMPS,
            BoilerParameter.CASCADE_REDUNDANT_LEADER,
            BoilerParameter.CASCADE_MAX_COND_SETPOINT,
            BoilerParameter.CASCADE_MAX_NON_COND_SETPOINT,
            BoilerParameter.CASCADE_MAX_NON_COND_SETPOINT_EDITABLE,


            BoilerParameter.RAMP_DELAY,
            BoilerParameter.SH_SETBACK,
            BoilerParameter.SETBACK_VARIABLE_DAYS,
            BoilerParameter.DHW_SETBACK,

    };

    /**
     * Returns the single HeraldRangeProvider; nothing overrides it here the way CrestRangeTable
     * does, so every setting index gets whatever that provider returns.
     */
    @Override
    public RangeProvider getDisplayTypes() {
        return rangeTable;
    }

    /**
     * Creates a new LegacyLockoutCodeLookup on each call, where the Crest profiles use
     * BaseLockoutCodeLookup.
     */
    @Override
    public LockoutCodeLookup getSettingsSource() {
        return new LegacyLockoutCodeLookup();
    }

    /**
     * Returns the static array itself, not a copy, in declaration order; changes to it would be
     * seen by every later caller.
     */
    @Override
    public BoilerParameter[] getParameters() {
        return settings;
    }

    @Override
    public String getTitle() {
        return label;
    }

    @Override
    public Source getFamily() {
        return pageType;
    }

    /**
     * A new SimpleBlockingCodeLookup per call, in place of the StandardBlockingCodeLookup the
     * Crest profiles return.
     */
    @Override
    public BlockingCodeLookup getSettingsFactory() {
        return new SimpleBlockingCodeLookup();
    }

    @Override
    public String getName() {
        // The slash is part of the returned name.
        return "FTXL/KH";
    }

    @Override
    public boolean isWaterHeater() {
        // Always false, unlike both Crest profiles.
        return false;
    }

    /**
     * Built once at class initialization and shared by all instances and calls.
     */
    private static final RangeProvider rangeTable = new HeraldRangeProvider();
}
