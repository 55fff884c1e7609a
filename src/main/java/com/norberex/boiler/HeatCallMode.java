package com.norberex.boiler;

/**
 * Defines heat call operational modes
 */
public enum HeatCallMode {

    /**
     * Ordinals follow this declaration order, so reordering changes them.
     */
    Off,

    OnCallForHeat,

    VariableCallForHeat

}
