package com.norberex.boiler;

/**
 * Enumerates the boiler's ramp modes.
 */
public enum RampMode {

    /**
     * Ordinals follow this declaration order, so reordering changes them.
     */
    NO_DELAY,

    RAMP_UP,

    RAMP_UP_DOWN
}
