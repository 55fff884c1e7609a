/*
 * Holds an on/off value read from an integer cloud property or a 16-bit register, where any
 * nonzero number means true. On write it goes either into the batch push under its code or into
 * the named-property map as "1" or "0", chosen by the batched flag.
 */
package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.NumericalPropertyDecoder;
import com.norberex.ayla.PropertyUtils;

import java.util.Map;

/**
 * Base type for parsing an ON/OFF value property from the cloud
 */
public class BooleanProperty extends CachedProperty<Boolean> {
	/**
	 * Selects the write path; the two-argument constructor sets it to true.
	 */
	private final boolean batched;

	public BooleanProperty(int code, String name) {
		super(code, name);
		batched = true;
	}

	public BooleanProperty(int code, String name, boolean batched) {
		super(code, name);
		this.batched = batched;
	}

	@Override
	protected boolean readProperty(AylaProperty property) {
		Integer iValue = PropertyUtils.getPropertyInteger(property);
		if (iValue == null) return updateValue(null);
		else return updateValue(iValue != 0);
	}

	@Override
	public boolean setValue(Object value) {
		return updateValue((Boolean)value);
	}

	@Override
	public void writeTo(Map<String,String> properties, BatchPushWriter batched) {
		if (this.batched) {
			if (batched != null) {
				// Null removes the code from the batch; on this path the properties map is
				// untouched, and a null batch writes nothing.
				if (value == null) batched.put(this.code, null);
				else batched.put(this.code, value ? 1 : 0);
			}
		} else {
			if (value == null) properties.remove(this.propertyName);
			else properties.put(this.propertyName, value ? "1" : "0");
		}
	}

	@Override
	public SetResult parseBytes(byte[] bytes) {
		if (bytes == null) return SetResult.InvalidArgument;
		else {
			// A register value of 0 is false and, e.g., 2 is true; an unreadable register gives
			// InvalidArgument and leaves the value unchanged.
			Integer value = NumericalPropertyDecoder.readUnsigned16(bytes, code);
			if (value == null) return SetResult.InvalidArgument;
			else return resultOf(updateValue(value != 0));
		}
	}
}
