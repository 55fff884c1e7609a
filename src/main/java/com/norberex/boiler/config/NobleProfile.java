/*
 * Describes the model reported as "Noble" on the Herald source family, with the DHW title, an
 * ordered BoilerParameter array and the stock HeraldRangeProvider. Compared with
 * NobleCombiProfile, its array keeps DHW_PUMP_STATUS, NOBLE_TANK_THERMOSTAT and
 * DHW_BOILER_SETPOINT and drops the four entries only that profile lists. The family, range
 * provider type and code lookup types are the same. Static values are shared by every instance,
 * and the two code lookups are created anew per call.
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

public class NobleProfile implements BoilerModel {

    private final static Source pageType = Source.Herald;

    /**
     * Resolved once when the class is initialized, so the title text does not change afterwards.
     */
    private final static String title = Strings.getString(R.string.hotwater_dhw);

    private final static BoilerParameter parameters[] = {

            BoilerParameter.SH_SETPOINT,
            BoilerParameter.OUTDOOR_AIR_TEMP,
            BoilerParameter.SYSTEM_SUPPLY_TEMP,

            BoilerParameter.FLOW_SWITCH,
            BoilerParameter.AIR_PRESSURE_SWITCH,

            BoilerParameter.SYSTEM_PUMP_STATUS,
            BoilerParameter.BOILER_PUMP_STATUS,
            BoilerParameter.DHW_PUMP_STATUS,

            BoilerParameter.RELABEL_NOBLE_SWITCHES,
            BoilerParameter.NOBLE_SH_THERMOSTAT,
            BoilerParameter.NOBLE_TANK_THERMOSTAT,

            BoilerParameter.PUMP_VIEW,
            BoilerParameter.DHW_PUMP_MODE,

            BoilerParameter.SERVICE_GAS_VALVE_1,
            BoilerParameter.CASCADES,
            BoilerParameter.CASCADE_MEMBER_SIZE_SETABLE,
            BoilerParameter.CASCADE_TOTAL,

            BoilerParameter.SYSTEM_TARGET_TEMP,
            BoilerParameter.DHW_BOILER_SETPOINT,
            BoilerParameter.DHW_TANK_OFFSET_FIXED,
            BoilerParameter.ARHL,
            BoilerParameter.SH_SETPOINT_COLD_DAY,
            BoilerParameter.DHW_RELABEL_TANK_SETPOINT,
            BoilerParameter.RAPID_SETUP,
            BoilerParameter.DHW_SETUP,

            BoilerParameter.OUTDOOR_RESET,
            BoilerParameter.OUTDOOR_AIR_RESET_GRAPH,

            BoilerParameter.SH_MAX_RATE_LIMIT,
            BoilerParameter.OUTDOOR_RESET_NONLINEAR_GRAPH,
            BoilerParameter.CASCADE_OFFSET_DIFF,
            BoilerParameter.CASCADE_BLOCK_TIME,
            BoilerParameter.CASCADE_NUM_PUMPS,
    };

    /**
     * Shared by all instances. Because HeraldRangeProvider is used unchanged, no setting id gets a
     * range specific to this model.
     */
    private final static RangeProvider limits = new HeraldRangeProvider();

    @Override
    public RangeProvider getDisplayTypes() {
        return limits;
    }

    @Override
    public LockoutCodeLookup getSettingsSource() {
        return new LegacyLockoutCodeLookup();
    }

    @Override
    public BoilerParameter[] getParameters() {
        // Hands out the static array itself, so writes by a caller are seen by every later caller.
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
        // A fresh SimpleBlockingCodeLookup on each call, the same type that KbWhProfile and
        // NobleCombiProfile return.
        return new SimpleBlockingCodeLookup();
    }

    @Override
    public String getName() { return "Noble"; }

    @Override
    public boolean isWaterHeater() { return false; }
}
