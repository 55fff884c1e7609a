package com.norberex.boiler;

/**
 * Denotes the source of setpoints in effect for a boiler controller.
 */
public enum SetpointSource {

    /**
     * Ordinals follow this declaration order, so reordering changes them.
     */
    SETPOINT,

    POWER

}
