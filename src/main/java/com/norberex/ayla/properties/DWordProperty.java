/*
 * Integer property whose register form is a 32-bit value read at its own code; it cannot be
 * written to either target.
 */
package com.norberex.ayla.properties;

import com.norberex.ayla.NumericalPropertyDecoder;

import java.util.Map;

/**
 * Base type for parsing a 32-bit integer property
 */
public class DWordProperty extends IntegerProperty {

	public DWordProperty(int code, String name) {
		super(code, name, false);
	}

	@Override
	public SetResult parseBytes(byte[] bytes) {
		if (bytes == null) return SetResult.InvalidArgument;
		else return Property.resultOf(updateValue(NumericalPropertyDecoder.readInt32(bytes, code)));
	}

	@Override public void writeTo(Map<String, String> properties, BatchPushWriter batched) {
		// Any write attempt throws, so this property must be kept out of write passes.
		throw new UnsupportedOperationException("putValue() not yet implemented for DWords");
	}
}
