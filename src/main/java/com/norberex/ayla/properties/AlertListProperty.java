/*
 * Builds a time-sorted list of alert events from the datapoint history of the "roAlert" property.
 * Each datapoint string is split on underscores into a timestamp, an alert code and an iteration.
 * The code is looked up first as a blocking reason and, only if that fails, as a lockout fault.
 * Malformed entries are skipped, and the stored list is replaced only when the new one differs.
 * Writing adds nothing to either target.
 */
package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.norberex.ayla.PropertyMap;
import com.norberex.ayla.PropertyUtils;
import com.norberex.ayla.PropertyWrapper;
import com.norberex.boiler.BlockReason;
import com.norberex.boiler.Event;
import com.norberex.boiler.FaultCode;
import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.LockoutCodeLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AlertListProperty extends Property<List<Event>> {
	private final String propertyName = "roAlert";
	private final BlockingCodeLookup alertCatalog;
	private final LockoutCodeLookup alertNames;

	public AlertListProperty(BlockingCodeLookup alerts, LockoutCodeLookup alertNames) {
		super(462);
		alertCatalog = alerts;
		this.alertNames = alertNames;
	}

	@Override
	public boolean parseProperties(PropertyMap props) {
		PropertyWrapper property = props.getEntry(propertyName);
		// Returns false and leaves the value as it is when the property or its datapoints are
		// absent; an empty datapoint list still stores an empty list.
		if (property != null && property.getDatapoints() != null) {
			List<Event> events = new ArrayList<>();
			for(AylaDatapoint datapoint : property.getDatapoints()) {
				Event handle = null;
				if (datapoint != null) {
					String value = PropertyUtils.getDatapointString(datapoint);
					if (value != null) {
						String[] parse = value.split("_");
						// Only strings with exactly three parts are used, e.g. "100_42_3" gives
						// timestamp 100, code 42 and iteration 3; any other shape is dropped.
						if (parse.length == 3) {
							long timestamp;
							int alertCode;
							int iteration;
							try {
								timestamp = Long.parseLong(parse[0]);
								alertCode = Integer.parseInt(parse[1]);
								iteration = Integer.parseInt(parse[2]);
							} catch(NumberFormatException e) {
								// A non-numeric part skips only this datapoint, not the whole
								// list.
								continue;
							}
							BlockReason alert = alertCatalog.blockingCodeFor(alertCode);
							FaultCode lockoutFault = null;
							// Exactly one of alert and lockoutFault ends up set; an unmatched code
							// gets FaultCode.UNKNOWN, and the raw code is kept on the event either
							// way.
							if (alert == null) {
								lockoutFault = alertNames.lockoutCodeFor(alertCode);
								if (lockoutFault == null) lockoutFault = FaultCode.UNKNOWN;
							}
							handle = new Event(timestamp, iteration, alert, lockoutFault, alertCode);
						}
					}
				}
				if (handle != null) events.add(handle);
			}
			// Sorting by Event's natural order makes the result independent of datapoint order, so
			// updateValue compares like with like.
			Collections.sort(events);
			return updateValue(events);
		}
		return false;
	}

	@Override public boolean setValue(Object value) {
		return updateValue((List<Event>) value);
	}

	@Override public void writeTo(Map<String, String> properties, BatchPushWriter batched) { }
}
