package com.norberex.boiler;

/**
 * Defines the possible sequencing modes.
 *
 */
public enum SequencingMode {

    /**
     * Declaration order fixes ordinal() and the iteration order of values().
     */
    LEAD_LAG,

    EFFICIENCY_OPTIMIZED

}
