/*
 * Describes the SHIELD model through the BoilerModel interface using the Herald source family. It
 * applies HeraldRangeProvider directly with no overrides, so every setting gets the Herald
 * defaults. Fault codes go through LegacyLockoutCodeLookup and SimpleBlockingCodeLookup, each
 * created fresh per call. All other data sits in static final fields shared by every instance.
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

public class ShieldSettings implements BoilerModel
{
    /**
     * The field is named page, but it holds the Herald source.
     */
    private static final Source page = Source.Herald;
    private static final String title = Strings.getString(R.string.hotwater_hw);

    private static final BoilerParameter[] parameters = new BoilerParameter[]
    {
        BoilerParameter.GAS_PRESSURE_SWITCH,
        BoilerParameter.AIR_PRESSURE_SWITCH,
        BoilerParameter.FLOW_SWITCH_AS_LOW_WATER_CUTOFF,
        BoilerParameter.WATER_HEATER_PANE,
        BoilerParameter.BLOCKED_DRAIN_SWITCH,
        BoilerParameter.LOUVER_RELAY_SWITCH,
        BoilerParameter.DHW_PUMP_STATUS,
        BoilerParameter.DHW_SYSTEM_PUMP_MODE,
        BoilerParameter.DHW_RECIRC_PUMP_ANTI_SEIZE,
        BoilerParameter.ARHL,
        BoilerParameter.DHW_TANK_OFFSET_DIFF,
        BoilerParameter.RAPID_SETUP,
        BoilerParameter.DYNAMIC_DHW_MAX_FAN_SPEED_LIMITS,
        BoilerParameter.DHW_PUMP_ANTI_SEIZE,
        BoilerParameter.DYNAMIC_DHW_PUMP_DELAY_MIN,
        BoilerParameter.DHW_PUMP_DELAY,
        BoilerParameter.OUTDOOR_RESET_BOOST,
        BoilerParameter.CASCADE_MEMBER_SIZE_SETABLE,
        BoilerParameter.CASCADE_BLOCK_TIME,
        BoilerParameter.DHW_SETBACK
    };

    /**
     * Used as-is with no subclass, so no setting number gets model-specific bounds.
     */
    private static final RangeProvider ranges = new HeraldRangeProvider();

    @Override
    public RangeProvider getDisplayTypes() { return ranges; }

    @Override
    public LockoutCodeLookup getSettingsSource()
    {
        // Built new on each call, so callers don't share an instance.
        return new LegacyLockoutCodeLookup();
    }

    @Override
    public BoilerParameter[] getParameters() {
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
        return new SimpleBlockingCodeLookup();
    }

    @Override
    public String getName() { return "SHIELD"; }

    @Override
    public boolean isWaterHeater() {
        // This model reports false, unlike the other models in this package.
        return false;
    }
}
