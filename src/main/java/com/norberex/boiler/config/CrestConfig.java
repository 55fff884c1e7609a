/*
 * Supplies the fixed description of one water-heater model through the BoilerModel methods: an
 * ordered parameter list, a shared PageRangeProvider, lockout and blocking code lookups, a title
 * and a name. All state is static and set once when the class initializes, so every instance
 * returns the same answers. The getters need no call order, because each one just returns a
 * constant or builds a fresh lookup.
 */
package com.norberex.boiler.config;

import static com.norberex.boiler.N.settings.BoilerParameter.*;

import app.limits.page.PageRangeProvider;
import app.limits.RangeProvider;
import app.limits.source.Source;
import com.norberex.boiler.N.fault.AltLockoutCodeLookup;
import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.fault.StandardBlockingCodeLookup;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class CrestConfig implements BoilerModel {
    private static final Source pageType = Source.Page;
    /**
     * Resolved through Strings once, during class initialization, so getTitle hands back this same
     * String on every call instead of looking the resource up again.
     */
    private static final String title = Strings.getString(R.string.hotwater_hw);
    /**
     * The array keeps its entries in declaration order; blank lines only group them for reading
     * and add no elements, so moving a line changes the order getParameters reports.
     */
    private static final BoilerParameter[] parameters = {
            SH_SETPOINT,
            OUTDOOR_AIR_TEMP,
            SYSTEM_SUPPLY_TEMP,
            FLAME_CURRENT_2,
            SYSTEM_RETURN_TEMP,
            PREMIX_TEMP,
            PREMIX_TEMP_2,
            BMS_VOLTAGE,
            RATE_OUT,
            GAS_VALVE_2,
            GAS_PRESSURE_SWITCH,
            FLOW_SWITCH,
            AIR_PRESSURE_SWITCH,
            SYSTEM_PUMP_STATUS,
            BOILER_PUMP_STATUS,
            SYSTEM_PUMP_INPUT_VOLTAGE,
            FAN_2,
            MRHL_STATUS,
            FLUE_DAMPER_PROVING_STATUS,
            FLUE_DAMPER_OUTPUT_STATUS,
            FAN_PROVING_SWITCHES,
            BLOCKED_DRAIN_SWITCH,
            LOUVER_RELAY_SWITCH,
            DHW_PUMP_STATUS,
            MODULATION_INDICATOR_2,

            PUMP_VIEW,
            SYSTEM_PUMP_MODE,
            SYSTEM_PUMP_STATUS,
            SYSTEM_PUMP_INPUT_VOLTAGE,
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
            ARHL,
            DHW_BOILER_SETPOINT,
            DHW_TANK_OFFSET_FIXED,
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
     * Built once at class initialization; every getDisplayTypes call returns this one instance, so
     * any state it holds is shared by all callers.
     */
    private static final RangeProvider dataProvider = new PageRangeProvider();

    @Override
    public RangeProvider getDisplayTypes() {
        return dataProvider;
    }

    @Override
    public LockoutCodeLookup getSettingsSource() {
        // A new AltLockoutCodeLookup is created on each call, so no two callers receive the same
        // lookup object from here.
        return new AltLockoutCodeLookup();
    }

    @Override
    public BlockingCodeLookup getSettingsFactory() {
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
        // Returns the static array itself rather than a copy, so an element written by one caller
        // would be seen by every later caller.
        return parameters;
    }

    @Override
    public String getName() {
        // A literal, independent of the localized title, so the name stays the same whatever
        // string the title resource yields.
        return "CREST";
    }

    @Override
    public boolean isWaterHeater() {
        return true;
    }
}
