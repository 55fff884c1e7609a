package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

import app.log.AppLog;

import java.util.List;

/**
 * Pushes the values one at a time in list order. The next push starts only after the previous one
 * reports success.
 */
public class CreateDatapointsAction extends AylaAction {
	private final DatapointCreatedCallback callback;
	private final AylaProperty properties[];
	private final String values[];
	private int index;

	public interface DatapointCreatedCallback {
		void onDone(final ErrorCode aCode);
	}

	/**
	 Constructor
	 @param aProp The property to set
	 @param aValue The value to set
	 @param aCallback is called when the operation is complete, or null to not receive a callback
	 */
	public CreateDatapointsAction(final AylaProperty aProp, final String aValue, final DatapointCreatedCallback aCallback) {
		if ((aProp != null) && (aValue != null)) {
			callback = aCallback;
			properties = new AylaProperty[]{aProp};
			values = new String[]{aValue};
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 Constructor
	 @param aProperties The list of properties to set
	 @param aValues The list of values to set
	 @param aCallback is called when the operation is complete, or null to not receive a callback
	 */
	public CreateDatapointsAction(final List<AylaProperty> aProperties, final List<String> aValues, final DatapointCreatedCallback aCallback) {
		// The lists must be the same size. Empty lists are allowed, and the action then finishes
		// with SUCCESS on its first advance.
		if ((aProperties == null) || (aValues == null) || (aProperties.size() != aValues.size())) {
			throw new IllegalArgumentException();
		}

		// Sanity check
		for (AylaProperty p : aProperties) {
			if (p == null) {
				throw new IllegalArgumentException("null AylaProperty");
			}
		}

		callback = aCallback;
		// The lists are copied into arrays, so later changes to the caller's lists do not affect
		// the pushes.
		properties = new AylaProperty[aProperties.size()];
		values = new String[aValues.size()];
		for (int i = 0; i < aProperties.size(); i++) {
			properties[i] = aProperties.get(i);
			values[i] = aValues.get(i);
		}
	}

	/**
	 * Called by the base class when the action has finished
	 */
	@Override
	protected void onFinished(final ErrorCode aCode) {
		if (callback != null) {
			callback.onDone(aCode);
		}
	}

	/**
	 * Called by the base class when the action is ready to execute
	 */
	@Override
	protected void execute() {
		// Starts at -1 because advance() increments before reading, so the first push uses index
		// 0.
		index = -1;
		advance();
	}

	// Advances the counter and pushes the value at #index. If index is >= the length of
	// the array, finishes the operation.
	final void advance() {
		++index;

		// Find the next non-null property in the array and push its value
		AylaProperty property = null;
		String value = null;
		String finalValue = null;
		while (index < properties.length) {
			property = properties[index];
			value = values[index];
			finalValue = value;
			if (property != null) {
				if (finalValue == null) {
					value = "";
					finalValue = value;
				}
				break;
			} else {
				++index;
				AppLog.warnMessage("CreateDatapointsAction", "Unable to push property %s due to null AylaProperty");
			}
		}

		// If no more values, we are done
		if (property != null) {
			AppLog.verbose("CreateDatapointsAction", String.format("Setting %s to %s", property.getName(), finalValue));
			if (finalValue == null) {
				throw new IllegalArgumentException("value cannot be null");
			}
			// A "decimal" value is parsed as a double and any other base type but "string" as an
			// int. A value that does not parse, such as the empty string that replaces null, fails
			// the action with INVALID_PARAMETERS.
			Object datapoint;
			try {
				datapoint = property.getBaseType().equals("string") ? finalValue
						: property.getBaseType().equals("decimal") ? (Object) Double.valueOf(value) : (Object) Integer.valueOf(value);
			} catch (NumberFormatException e) {
				complete(ErrorCode.INVALID_PARAMETERS);
				return;
			}
			property.createDatapoint(datapoint, null, new DatapointCreateListener(this), new ErrorListener());
		} else {
			// Reached when no property is left, which also covers empty input.
			complete(ErrorCode.SUCCESS);
		}
	}

	@Override
	public String toString() {
		return "CreateDatapointsAction";
	}
}
