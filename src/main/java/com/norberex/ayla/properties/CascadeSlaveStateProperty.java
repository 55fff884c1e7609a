/*
 * Derives the zone state of one cascade slave from shared bitmask properties, where bit slaveIndex
 * of each mask belongs to this slave. Both the named-property path and the register path first
 * test the presence mask. They then read the hot-water, frost, lockout and on masks and pass them
 * to updateState. An absent slave, or any missing mask, clears the value to null. The value is
 * never written back.
 */
package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.NumericalPropertyDecoder;
import com.norberex.ayla.PropertyMap;
import com.norberex.ayla.PropertyUtils;
import com.norberex.boiler.Zone;

import java.util.Map;

public class CascadeSlaveStateProperty extends Property<Zone> {
	private final int slaveIndex;

	public CascadeSlaveStateProperty(int code, int slaveIndex) {
		super(code);
		// Negative indexes are rejected; the bit tested is slaveIndex itself, so index 0 tests
		// mask bit 0x1.
		if (slaveIndex < 0) throw new IllegalArgumentException();
		this.slaveIndex = slaveIndex;
	}

	private boolean updateState(Integer hwBits, Integer frostBits, Integer ambAtLckoutBits, Integer onBits) {
		// All four masks are required; if any one is missing, the value becomes null.
		if (hwBits == null || ambAtLckoutBits == null || onBits == null || frostBits == null) return updateValue(null);
		else {
            // Frost protection takes priority over hot water, which takes priority over space
            // heat; e.g. slaveIndex 2 with frost 0x0 and hw 0x4 gives HOT_WATER.
            Zone.ZoneType zoneType = ((frostBits & (1 << slaveIndex)) != 0) ?
                    Zone.ZoneType.FROST_PROTECTION :
                    (((hwBits & (1 << slaveIndex)) != 0) ? Zone.ZoneType.HOT_WATER : Zone.ZoneType.SPACE_HEAT);
			boolean isAmbAtLockout = (ambAtLckoutBits & (1 << slaveIndex)) != 0;
			boolean isOn = (onBits & (1 << slaveIndex)) != 0;
			return updateValue(new Zone(zoneType, isAmbAtLockout, isOn));
		}
	}

	@Override
	public boolean setValue(Object value) {
		return updateValue((Zone) value);
	}

	@Override
	public boolean parseProperties(PropertyMap props) {
		Integer presentBits = PropertyUtils.getPropertyInteger(props.get("roCascadeSlavePresent"));
		boolean isPresent = (presentBits != null) && ((presentBits & (1 << slaveIndex)) != 0);
		if (isPresent) {
			return updateState(
					readInteger("roCascadeSlaveHw", props),
					readInteger("roCascadeSlaveFrost", props),
					readInteger("roCascadeSlaveLockout", props),
					readInteger("roCascadeSlaveOn", props));
		} else {
			return updateValue(null);
		}
	}

	private Integer readInteger(String name, Map<String, AylaProperty> props) {
		return PropertyUtils.getPropertyInteger(props.get(name));
	}

	@Override
	public void writeTo(Map<String, String> properties, BatchPushWriter batched) {
		// No write
	}

	@Override
	public SetResult parseBytes(byte[] bytes) {
		if (bytes == null) return SetResult.InvalidArgument;
		else {
			// Register 276 holds the presence mask, and registers 273, 272, 274 and 275 hold the
			// hot-water, frost, lockout and on masks in the argument order updateState expects.
			Integer presentBits = NumericalPropertyDecoder.readUnsigned16(bytes, 276);
			boolean isPresent = (presentBits != null) && ((presentBits & (1 << slaveIndex)) != 0);
			if (isPresent) {
				return Property.resultOf(updateState(
						NumericalPropertyDecoder.readUnsigned16(bytes, 273),
						NumericalPropertyDecoder.readUnsigned16(bytes, 272),
						NumericalPropertyDecoder.readUnsigned16(bytes, 274),
						NumericalPropertyDecoder.readUnsigned16(bytes, 275)));
			} else {
				// An absent slave counts as a successful update to null, not as InvalidArgument.
				return Property.resultOf(updateValue(null));
			}
		}
	}
}
