package com.norberex.boiler;

/**
 * Enumerates forced run types for a boiler.
 */
public enum ForceMode {

    /**
     * FORCE_OFF, declared below, is the value that turns force mode off.
     */
    FORCE_ON,

    SH_DEMAND_ONLY,

    /**
     * Turns off force mode for the boiler.
     */
    FORCE_OFF

}
