/*
 * Describes one hot-water boiler model read through the Page source by way of the BoilerModel
 * methods, and defines CrestRangeTable, the range provider that both this profile and
 * CrestAltPageProfile use. The parameter list, title, family and range table are static and set
 * once at class initialization, while both code lookups are created anew on each call.
 * CrestRangeTable replaces the limits for setting indices 34 and 35 and defers every other index
 * to PageRangeProvider.
 */
package com.norberex.boiler.config;

import app.limits.page.PageRangeProvider;
import app.limits.RangeProvider;
import app.limits.source.Source;
import com.norberex.boiler.N.fault.BaseLockoutCodeLookup;
import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.fault.StandardBlockingCodeLookup;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public final class CrestPageProfile implements BoilerModel {
	private static final Source pageType = Source.Page;
	/**
	 * Resolved once at class initialization from the hotwater_hw resource and reused by every
	 * getTitle call.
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
			BoilerParameter.PILOT_VALVE_STATUS, 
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
	 * Returns the single CrestRangeTable held in the static field at the bottom of the class.
	 */
	@Override
	public RangeProvider getDisplayTypes() {
        return rangeTable;
	}

	/**
	 * A new BaseLockoutCodeLookup is created per call.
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
	 * Returns the static array itself rather than a copy, in declaration order; it holds
	 * PILOT_VALVE_STATUS, which CrestAltPageProfile lacks, and lacks
	 * CASCADE_MAX_NON_COND_SETPOINT.
	 */
	@Override
	public BoilerParameter[] getParameters() {
			return settings;
	}

	/**
	 * A new StandardBlockingCodeLookup is created per call.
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
	 * Same literal as CrestAltPageProfile, so both Crest profiles report the name CREST.
	 */
	@Override
	public String getName() {
		return "CREST";
	}

	@Override
	public boolean isWaterHeater() {
		return true;
	}
	
    /**
     * Static and package-private, so CrestAltPageProfile can construct its own instance without
     * any enclosing CrestPageProfile.
     */
    static class CrestRangeTable extends PageRangeProvider {
       // Settings 34 and 35 use model-specific ranges
       @Override
       public Range getRangeForSetting(int index) {
           // Example: index 34 yields a new Range(32, 120), index 35 a new Range(120, 185), and
           // index 36 goes to PageRangeProvider unchanged; the two overridden ranges meet at 120.
           switch (index)
           {
           case 34: return new Range(32, 120);
           case 35: return new Range(120, 185);
           // Every other index, negative ones included, is passed to the base provider, which
           // decides what comes back.
           default: return super.getRangeForSetting(index);
           }
       }
	}
    /**
     * One instance shared by all CrestPageProfile objects and calls.
     */
    private static final RangeProvider rangeTable = new CrestRangeTable();
}
