/*
 * Provides a CREST water-heater description through BoilerModel, with every answer held in static
 * fields that are set once when the class initializes. The parameter list includes
 * GAS_VALVE1_AS_PROOF_OF_CLOSURE among the status entries. Ranges come from one shared
 * PageRangeProvider, and lockout codes come from FullLockoutCodeLookup. Lookups are created per
 * call while the provider and array are shared, so callers can use the getters in any order.
 */
package com.norberex.boiler.config;

import static com.norberex.boiler.N.settings.BoilerParameter.*;

import app.limits.page.PageRangeProvider;
import app.limits.RangeProvider;
import app.limits.source.Source;
import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.FullLockoutCodeLookup;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.fault.StandardBlockingCodeLookup;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class CrestProofConfig implements BoilerModel {
    private static final Source pageType = Source.Page;
    /**
     * Resolved once through Strings at class initialization; getTitle returns this same String
     * each time.
     */
    private static final String title = Strings.getString(R.string.hotwater_hw);
    /**
     * The first entry is written as BoilerParameter.SH_SETPOINT, which names the same constant the
     * static import would. Entries keep declaration order, and blank lines only group them without
     * adding elements.
     */
    private static final BoilerParameter[] parameters = {
            BoilerParameter.SH_SETPOINT,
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
            GAS_VALVE1_AS_PROOF_OF_CLOSURE,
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
            DHW_BOILER_SETPOINT,
            DHW_TANK_OFFSET_FIXED,
            ARHL,
            DHW_TANK_OFFSET_DIFF,
            RAPID_SETUP,
            ADVANCED_SETUP,
            DYNAMIC_FROST_HYS,
            CONTROLLING_SENSOR,
            ANTI_CYCLE_POWER,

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
     * One provider, created at class initialization and returned by every getDisplayTypes call, so
     * its state is shared by all callers.
     */
    private static final RangeProvider dataProvider =
            new PageRangeProvider();

    @Override
    public RangeProvider getDisplayTypes() {
        return dataProvider;
    }

    @Override
    public LockoutCodeLookup getSettingsSource() {
        // Built anew on each call, so each caller gets its own FullLockoutCodeLookup.
        return new FullLockoutCodeLookup();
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
        // Hands out the static array itself rather than a copy, so any element a caller overwrites
        // changes the list for every later caller.
        return parameters;
    }

    @Override
    public String getName() {
        // A fixed literal that does not follow the localized title resource.
        return "CREST";
    }

    @Override
    public boolean isWaterHeater() {
        return true;
    }
}
