/*
 * Describes one CREST water-heater configuration to BoilerModel callers, keeping all answers in
 * static fields initialized once with the class. Its parameter list carries AIR_DAMPER,
 * PROOF_OF_CLOSURE and O2_KIT among the status entries. Its ranges come from
 * CrestPageProfile.CrestRangeTable and its lockout codes from DamperLockoutCodeLookup. The range
 * table and parameter array are shared instances, while both code lookups are built fresh on each
 * call, so no getter depends on another having run first.
 */
package com.norberex.boiler.config;

import static com.norberex.boiler.N.settings.BoilerParameter.*;

import app.limits.RangeProvider;
import app.limits.source.Source;
import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.fault.DamperLockoutCodeLookup;
import com.norberex.boiler.N.fault.StandardBlockingCodeLookup;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

/**
 * Declared final, so these fixed answers cannot be overridden by a subclass.
 */
public final class CrestO2Config implements BoilerModel {
    private static final Source pageType = Source.Page;
    /**
     * Looked up once through Strings when the class initializes, and getTitle returns that same
     * String on every call.
     */
    private static final String title = Strings.getString(R.string.hotwater_hw);
    /**
     * Order follows declaration; blank lines only separate groups for reading, so reordering lines
     * changes the sequence getParameters hands out.
     */
    private static final BoilerParameter[] parameters = {
            SH_SETPOINT,
            OUTDOOR_AIR_TEMP,
            SYSTEM_SUPPLY_TEMP,
            FLAME_CURRENT_2,
            SYSTEM_RETURN_TEMP,
            PREMIX_TEMP,
            BMS_VOLTAGE,
            RATE_OUT,
            GAS_VALVE_2,
            GAS_PRESSURE_SWITCH,
            FLOW_SWITCH,

            AIR_PRESSURE_SWITCH,
            SYSTEM_PUMP_STATUS,
            BOILER_PUMP_STATUS,
            SYSTEM_PUMP_INPUT_VOLTAGE,
            AIR_DAMPER,
            MRHL_STATUS,
            FLUE_DAMPER_PROVING_STATUS,
            BLOCKED_DRAIN_SWITCH,
            LOUVER_RELAY_SWITCH,
            DHW_PUMP_STATUS,
            PROOF_OF_CLOSURE,
            O2_KIT,

            PUMP_VIEW,
            SYSTEM_PUMP_MODE,
            BOILER_PUMP_OUTPUT_VOLTAGE,
            DHW_PUMP_MODE,
            DHW_SYSTEM_PUMP_MODE,

            SERVICE_GAS_VALVE_1,

            CASCADES,
            CASCADE_MODULATIONS,
            CASCADE_MAX_NON_COND_SETPOINT,
            CASCADE_TOTAL,

            BMS_BAS,

            GRAPH_BY_QUARTILE,
            RUNTIME_HISTORY_BY_QUARTILE,
            RUNTIME_HISTORY_NON_TOTAL_COUNTS,

            SYSTEM_TARGET_TEMP,
            DHW_BOILER_SETPOINT,
            DHW_TANK_OFFSET_FIXED,
            ARHL,
            DHW_TANK_OFFSET_DIFF,
            RAPID_SETUP,
            ADVANCED_SETUP,
            DYNAMIC_FROST_HYS,
            CONTROLLING_SENSOR,
            ANTI_CYCLE_POWER,
            BOILER_RATE_MIN_SETTABLE,

            DHW_SETUP,
            DHW_PUMP_SETUP,
            DHW_PUMP_ANTI_SEIZE,
            HWG_FAN_SPEED_AS_RATE,

            OUTDOOR_RESET,
            OUTDOOR_RESET_BOOST,
            OUTDOOR_RESET_BOOST_TIME_MINUTE,
            OUTDOOR_AIR_RESET_GRAPH,

            ALL_SYSTEM_PUMP_MODES,
            PUMP_SETUP,

            CASCADE_OFFSET_DIFF,
            CASCADE_BLOCK_TIME,
            CASCADE_NUM_PUMPS,
            CASCADE_REDUNDANT_LEADER,
            CASCADE_MAX_COND_SETPOINT,

            RAMP_DELAY,
            LIMITED_TOTAL_RAMP_DELAY,

            SH_SETBACK,
            DHW_SETBACK,
            SWITCHING_TIME_IN_MINUTES,

            HARDWARE_VERSION,
            INLET_CONTROL_DELAY
    };
    /**
     * The single-burner CREST range table replaces PageRangeProvider here, even though getFamily
     * still reports Source.Page.
     */
    private static final RangeProvider dataProvider =
            new CrestPageProfile.CrestRangeTable();

    @Override
    public RangeProvider getDisplayTypes() {
        // Every call returns the one CrestRangeTable created at class initialization, so state
        // inside it is shared across callers.
        return dataProvider;
    }

    @Override
    public LockoutCodeLookup getSettingsSource() {
        // A new damper lockout lookup is built per call, while the range provider stays a single
        // shared instance.
        return new DamperLockoutCodeLookup();
    }

    @Override
    public BlockingCodeLookup getSettingsFactory() {
        // A fresh StandardBlockingCodeLookup per call, matching how the lockout lookup is created.
        return new StandardBlockingCodeLookup();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Source getFamily() {
        return pageType;
    }

    @Override
    public BoilerParameter[] getParameters() {
        // The static array is returned directly, not copied, so a write into it by any caller
        // would show up for all later callers.
        return parameters;
    }

    @Override
    public String getName() {
        // The literal is the same one the other CREST configurations return, so getName alone does
        // not tell them apart.
        return "CREST";
    }

    @Override
    public boolean isWaterHeater() {
        return true;
    }
}
