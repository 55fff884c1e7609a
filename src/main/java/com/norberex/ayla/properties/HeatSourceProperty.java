/*
 * Decodes a 16-bit heating configuration word into a HeatingConfig, from either the cloud property
 * or the register bytes, using the same shared decoder. Nothing is written back.
 */
package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.NumericalPropertyDecoder;
import com.norberex.ayla.PropertyUtils;
import com.norberex.boiler.HeatingConfig;

import java.util.Map;

public class HeatSourceProperty extends CachedProperty<HeatingConfig> {
	public HeatSourceProperty(int code, String name) {
		super(code, name);
	}

	/**
	 * Bits 0 to 3 are feature flags, and the high byte selects a single control mode; e.g. 0x0203
	 * gives space heat and hot water with SH1. A high byte with more than one bit set, such as
	 * 0x03, falls to NONE. The control type is always None.
	 */
	public static HeatingConfig fromInteger(Integer value) {
		// Null input yields null, so an absent property or unreadable register clears the stored
		// value.
		if (value == null) return null;
		boolean hasSpaceHeat = (value & 1) != 0;
		boolean hasHotWater = (value & 2) != 0;
		boolean hasFrostProtection = (value & 4) != 0;
		boolean demandPumpPostrun = (value & 8) != 0;
		HeatingConfig.ControlMode controlMode;
		switch (value >> 8) {
		case 0x01: controlMode = HeatingConfig.ControlMode.TANK; break;
		case 0x02: controlMode = HeatingConfig.ControlMode.SH1; break;
		case 0x04: controlMode = HeatingConfig.ControlMode.SH2; break;
		case 0x08: controlMode = HeatingConfig.ControlMode.SH3; break;
		default: controlMode = HeatingConfig.ControlMode.NONE; break;
		}
		return new HeatingConfig(hasSpaceHeat, hasHotWater, hasFrostProtection, demandPumpPostrun, controlMode, HeatingConfig.ControlType.None);
	}

	@Override
	protected boolean readProperty(AylaProperty property) {
		return updateValue(fromInteger(PropertyUtils.getPropertyInteger(property)));
	}

	@Override
    public boolean setValue(Object value) {
		return updateValue((HeatingConfig)value);
	}

	@Override
	public SetResult parseBytes(byte[] bytes) {
		if (bytes == null) return SetResult.InvalidArgument;
		else return resultOf(updateValue(fromInteger(NumericalPropertyDecoder.readUnsigned16(bytes, code))));
	}

	@Override public void writeTo(Map<String, String> properties, BatchPushWriter batched) { }
}
