package com.norberex.boiler;

/**
 * Describes what hazards may be reported for a device.
 *
 */
public enum ElectricalHazard {

    /**
     * Declaration order fixes ordinal() and the iteration order of values().
     */
    HotSurface,

    HighVoltage

}
