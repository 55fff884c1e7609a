/*
 * Describes the model reported as "KB/WH" on the Herald source family. It holds a localized title,
 * an ordered BoilerParameter array and the stock HeraldRangeProvider, with no per-setting
 * overrides. The array covers setpoints, sensor readings, pump and switch status, cascade, DHW,
 * outdoor reset and setback entries. The static values are returned as they are and shared by
 * every instance, while the legacy lockout lookup and the simple blocking lookup are created fresh
 * on each call. isWaterHeater answers false for this model.
 */
package com.norberex.boiler.config;

import app.limits.RangeProvider;
import app.limits.herald.HeraldRangeProvider;
import app.limits.source.Source;
import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.LegacyLockoutCodeLookup;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.fault.SimpleBlockingCodeLookup;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class KbWhProfile implements BoilerModel {

    private final static Source pageType = Source.Herald;

    /**
     * Uses the same resource key as GalaxieWhProfile, so both show the same title text. It is
     * resolved once at class initialization.
     */
    private final static String title = Strings.getString(R.string.hotwater_hw);

    private final static BoilerParameter parameters[] = {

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
            BoilerParameter.CASCADE_MAX_COND_SETPOINT,
            BoilerParameter.BMS_BAS,

            BoilerParameter.DHW_BOILER_SETPOINT,
            BoilerParameter.DHW_TANK_OFFSET_FIXED,
            BoilerParameter.SYSTEM_TARGET_TEMP,
            BoilerParameter.ARHL,
            BoilerParameter.DHW_TANK_OFFSET_DIFF,
            BoilerParameter.RAPID_SETUP,
            BoilerParameter.ADVANCED_SETUP,
            BoilerParameter.CONTROLLING_SENSOR,
            BoilerParameter.DHW_SETUP,
            BoilerParameter.DHW_PUMP_SETUP,
            BoilerParameter.DYNAMIC_DHW_MAX_FAN_SPEED_LIMITS,
            BoilerParameter.DHW_PUMP_ANTI_SEIZE,
            BoilerParameter.DYNAMIC_DHW_PUMP_DELAY_MIN,

            BoilerParameter.OUTDOOR_RESET,
            BoilerParameter.OUTDOOR_RESET_BOOST,
            BoilerParameter.OUTDOOR_AIR_RESET_GRAPH,

            BoilerParameter.PUMP_SETUP,
            BoilerParameter.CASCADE_OFFSET_DIFF,
            BoilerParameter.RAMP_DELAY,
            BoilerParameter.SH_SETBACK,
            BoilerParameter.SETBACK_VARIABLE_DAYS,
            BoilerParameter.DHW_SETBACK
    };

    /**
     * No subclass narrows ranges here, unlike the Limits class in GalaxieWhProfile, so every
     * setting id gets whatever HeraldRangeProvider reports.
     */
    private final static RangeProvider limits = new HeraldRangeProvider();

    @Override
    public RangeProvider getDisplayTypes() {
        return limits;
    }

    @Override
    public LockoutCodeLookup getSettingsSource() {
        // A new LegacyLockoutCodeLookup on each call, so no two callers share one through this
        // method.
        return new LegacyLockoutCodeLookup();
    }

    @Override
    public BoilerParameter[] getParameters() {
        // Hands out the static array itself rather than a copy. Writing into the result alters the
        // list for all KbWhProfile instances.
        return parameters;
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
    public BlockingCodeLookup getSettingsFactory() {
        return new SimpleBlockingCodeLookup();
    }

    @Override
    public String getName() { return "KB/WH"; }

    @Override
    public boolean isWaterHeater() { return false; }
}
