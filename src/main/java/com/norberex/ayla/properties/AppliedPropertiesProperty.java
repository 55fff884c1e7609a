/*
 * Read-only cached property that turns the "roAppliedProperties" string into a BatchPushString;
 * direct sets are refused and nothing is written back.
 */
package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.PropertyUtils;
import com.norberex.boiler.BatchPushString;
import com.norberex.boiler.BoilerPropertyParseException;

import java.util.Map;

/**
 * Read-only property holding the applied-properties string from the cloud datastore.
 */
public class AppliedPropertiesProperty extends CachedProperty<BatchPushString> {
	public AppliedPropertiesProperty() {
		super(593, "roAppliedProperties");
	}

	@Override
	public boolean setValue(Object value) {
		// Cannot set the value
		return false;
	}

	@Override
	public void writeTo(Map<String, String> properties, BatchPushWriter batch) {
		// No write
	}

	@Override
	protected boolean readProperty(AylaProperty property) throws BoilerPropertyParseException {
		String s = PropertyUtils.getPropertyString(property);
		// A missing string clears the stored value instead of keeping the old one.
		if (s == null) return updateValue(null);
		try {
			return updateValue(new BatchPushString(s));
		} catch(NumberFormatException e) {
			throw new BoilerPropertyParseException(String.format("Error parsing value %s for property %s: %s", s, propertyName, e.getMessage()));
		}
	}
}
