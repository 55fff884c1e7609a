package com.norberex.ayla.properties;

import com.norberex.ayla.PropertyMap;
import com.norberex.boiler.BoilerPropertyParseException;

import java.util.Map;

/**
 * Base class for a boiler property. Values are parsed according to the specific subtype.
 */
public abstract class Property<T> {

	/**
	 * Outcome of parseBytes. The base returns Unsupported, and subclasses return InvalidArgument
	 * when the bytes are missing or undecodable.
	 */
	public enum SetResult {
		SuccessChanged,	// Successfully set the value, and it was different than before the set
		SuccessNoChange, // Successfully set the value, but it was the same as before the set
		Unsupported, // Property cannot be set this way
		InvalidArgument; // Value could not be read
	}

	/**
	 * Numeric property code
	 */
	public final int code;

	/**
	 * Null means no value is known. updateValue treats null like any other value, so going from a
	 * value to null counts as a change.
	 */
	protected T value;

	public Property(int code) {
		this.code = code;
	}

	/**
	 * Maps the boolean from updateValue onto the two success results, for parseBytes
	 * implementations.
	 */
	static SetResult resultOf(boolean changed) {
		return changed ? SetResult.SuccessChanged : SetResult.SuccessNoChange;
	}

	public T getValue() { return value; }

	/**
	 * Update the value of this property.
	 * @param value New value of this property
	 * @return True if the value has changed
	 */
	public boolean updateValue(T value) {
		// Null-safe equality check. An equal but distinct object is not stored, so the old
		// instance stays and false is returned.
		boolean isEqual = (this.value == null) ? (value == null) : this.value.equals(value);
		if (!isEqual) this.value = value;
		return !isEqual;
	}

	/**
	 * Update the internal value from the cloud datastore
	 * @param props Collection of property values by property name, as received from the datastore
	 * @return TRUE if the value of the internal value has been changed
	 * @throws BoilerPropertyParseException If the properties were malformed or failed to parse
	 */
	public abstract boolean parseProperties(PropertyMap props) throws BoilerPropertyParseException;

	/**
	 * Update the internal value directly
	 * @param value New value
	 * @return TRUE if the internal value has been changed
	 */
	public abstract boolean setValue(Object value);

	/**
	 * Update the internal value from received register bytes
	 * @param value Raw register bytes
	 * @return Result of the update
	 */
	public SetResult parseBytes(byte[] value) { return SetResult.Unsupported; }

	/**
	 * Write the value for this property for communicating to the cloud datastore or local device.
	 * @param properties Collection of property values by property name, as sent to the datastore upon
	 *                   writing values.
	 * @param batched Collection of datapoint values by numeric code, as sent to the device upon writing values.
	 */
	public abstract void writeTo(Map<String, String> properties, BatchPushWriter batched);
}
