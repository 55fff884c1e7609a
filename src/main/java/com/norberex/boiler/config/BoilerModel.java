package com.norberex.boiler.config;

import app.limits.RangeProvider;
import app.limits.source.Source;

import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.settings.BoilerParameter;

/**
 * Describes a boiler model: its name, title, parameters, display ranges and code lookups.
 */
public interface BoilerModel
{
    String getName();

	String getTitle();

	Source getFamily();

    /**
	 * Indicates whether the hardware is a water heater.
	 */
	boolean isWaterHeater();

	BoilerParameter[] getParameters();

	RangeProvider getDisplayTypes();

	/**
	 * getSettingsFactory returns the blocking-code lookup and getSettingsSource returns the
	 * lockout-code lookup.
	 */
	BlockingCodeLookup getSettingsFactory();

	LockoutCodeLookup getSettingsSource();
}
