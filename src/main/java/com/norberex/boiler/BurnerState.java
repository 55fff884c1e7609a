package com.norberex.boiler;

/**
 * Represents the possible operating states of the burner.
 *
 */
public enum BurnerState {

    /**
     * Declaration order fixes ordinal() and the iteration order of values().
     */
    IDLE,
    START,
    BLOCKED,
    LOCKOUT,
    STANDBY,
    LOUVER,
    PREPURGE,
    TRIAL,
    INTERPURGE,
    RUN,
    POSTPURGE

}
