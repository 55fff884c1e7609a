package com.norberex.boiler;

/**
 * Enumerates the boiler's possible operating modes.
 */
public enum OperatingMode {

    /**
     * Ordinals and compareTo follow this declaration order, so reordering changes them.
     */
    ALWAYS_ON,

    CALL_FOR_HEAT,

    ALWAYS_OFF,

    ALWAYS_ON_VARIABLE,

    CALL_FOR_HEAT_VARIABLE

}
