package com.norberex.ayla.properties;

import com.norberex.ayla.NumericalPropertyDecoder;
import com.norberex.ayla.PropertyMap;
import com.norberex.ayla.PropertyUtils;
import com.norberex.boiler.Measurement;

import java.util.Map;

/**
 * Cascade size of this unit (slave index 0) or of a cascade slave
 */
public class CascadeSizeProperty extends Property<Measurement> {
	private final int slaveIndex;

	public CascadeSizeProperty(int code, int slaveIndex) {
		super(code);
		// Index 0 is this unit. Slaves start at 1 and use presence bit slaveIndex-1.
		if (slaveIndex < 0) throw new IllegalArgumentException();
		this.slaveIndex = slaveIndex;
	}

	@Override
	public boolean setValue(Object value) {
		return updateValue((Measurement)value);
	}

	@Override
	public boolean parseProperties(PropertyMap props) {
		// Look up the appropriate property
		String name = slaveIndex > 0 ? ("roCascadeSizeSlv" + slaveIndex) : "roCascadeSizeSelf";
		Integer value = PropertyUtils.getPropertyInteger(props.get(name));
		// A missing size property leaves the cached value unchanged.
		if (value == null) return false;
		// The low 13 bits hold the size and bit 15 is the condensing bit. For example, 0x8064 gives
		// size 100, condensing. Bits 13 and 14 are dropped.
		int measurement = value & 0x1FFF;
		boolean isCondensing = (value & 0x8000) != 0;
		boolean isPresent = true;
		if (slaveIndex != 0) {
			Integer presentBits = PropertyUtils.getPropertyInteger(props.get("roCascadeSlavePresent"));
			// With no presence mask the measurement is still stored, but it is marked not present.
			// Slave 3 tests mask 0x4.
			if (presentBits == null) isPresent = false;
			else isPresent = (presentBits & (1 << (slaveIndex-1))) != 0;
		}
		return updateValue(new Measurement(measurement, isCondensing, isPresent));
	}

	@Override
	public void writeTo(Map<String, String> properties, BatchPushWriter batched) {
		if (batched != null) {
			Integer measurement = null;
			// A null or absent (not flagged) measurement removes the code from the batch, so nothing
			// is pushed for it. Bit 15 goes back from isValid, as parse stores it there.
			if (value != null && value.isFlagged()) {
				measurement = value.getValue();
				if (value.isValid()) measurement |= 0x8000;
			}
			batched.put(code, measurement);
		}
	}

	@Override
	public SetResult parseBytes(byte[] bytes) {
		if (bytes == null) return SetResult.InvalidArgument;
		else {
			Integer value = NumericalPropertyDecoder.readUnsigned16(bytes, code);
			if (value == null) return SetResult.InvalidArgument;
			else {
				int measurement = value & 0x1FFF;
				boolean isCondensing = (value & 0x8000) != 0;
				boolean isPresent = true;
				if (slaveIndex != 0) {
					// Presence bits are read here from register 276, using the same slaveIndex-1
					// bit as in parseProperties.
					Integer presentBits = NumericalPropertyDecoder.readUnsigned16(bytes, 276);
					if (presentBits == null) isPresent = false;
					else isPresent = (presentBits & (1 << (slaveIndex-1))) != 0;
				}
				return Property.resultOf(updateValue(new Measurement(measurement, isCondensing, isPresent)));
			}
		}
	}
}
