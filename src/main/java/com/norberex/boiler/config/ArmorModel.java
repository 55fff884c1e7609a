/*
 * Describes the Armor model as fixed values behind the BoilerModel interface: a Herald source
 * family, a title, a list of parameters and one shared Herald range provider. All fields are
 * static and set once when the class loads, so every instance returns the same title, array and
 * provider. Both code lookups are built anew on each call.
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

import static com.norberex.boiler.N.settings.BoilerParameter.*;

public class ArmorModel implements BoilerModel
{
	private static final Source source = Source.Herald;
	/**
	 * Looked up once when the class loads, so later calls to getTitle return this same string
	 * without a new lookup.
	 */
	private static final String title = Strings.getString(R.string.hotwater_hw);
	/**
	 * getParameters hands out this array itself, not a copy, so a caller that writes into it
	 * changes the list for every other caller.
	 */
	private static final BoilerParameter[] parameters =
			{
					RATE_OUT, GAS_PRESSURE_SWITCH, AIR_PRESSURE_SWITCH,
					FLOW_SWITCH_AS_LOW_WATER_CUTOFF,
					WATER_HEATER_PANE, BLOCKED_DRAIN_SWITCH, LOUVER_RELAY_SWITCH, DHW_PUMP_STATUS,
					DHW_SYSTEM_PUMP_MODE, SERVICE_GAS_VALVE_1, CASCADES, CASCADE_MEMBER_SIZE_SETABLE,
					CASCADE_MAX_COND_SETPOINT,BMS_BAS,
					TANK_STAT_PANE, DHW_TANK_OFFSET_DIFF, RAPID_SETUP, ADVANCED_SETUP,
					DHW_PUMP_SETUP, DYNAMIC_DHW_MAX_FAN_SPEED_LIMITS, DHW_PUMP_ANTI_SEIZE, DYNAMIC_DHW_PUMP_DELAY_MIN,
					OUTDOOR_RESET_BOOST, CASCADE_BLOCK_TIME, RAMP_DELAY, DHW_SETBACK
			};
	private static final RangeProvider displayTypes = new HeraldRangeProvider();

	@Override
	public RangeProvider getDisplayTypes()
	{
		return displayTypes;
	}

	@Override
	public LockoutCodeLookup getSettingsSource()
	{
		return new LegacyLockoutCodeLookup();
	}

    @Override
    public String getName()
    {
        return "ARMOR";
    }

    @Override
	public BoilerParameter[] getParameters()
	{
		return parameters;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

    @Override
    public boolean isWaterHeater()
    {
        return false;
    }

	@Override
	public Source getFamily()
	{
		return source;
	}

	@Override
	public BlockingCodeLookup getSettingsFactory()
	{
		return new SimpleBlockingCodeLookup();
	}
}
