/*
 * Lists the conditions that can block the boiler as plain constants with no fields. NOT_BLOCKED
 * stands for the unblocked state, and UNKNOWN sits among the other members.
 */
package com.norberex.boiler;

/**
 * Enumerates the reasons that can block the boiler.
 */
public enum BlockReason {

    NOT_BLOCKED,
    ANTI_CYCLING,
    VOLTAGE_24,
    FLOW_GRADIENT,
    FLUE_GRADIENT,
    FLUE_SENSOR,
    DELTA_T,
    OUTLET_T,
    SERVICE_ACTIVE,
    PERSONALITY_PLUG,
    HIGH_OR_TEMP,
    BOILER_OFF,
    SAFETY_THERMOSTAT,
    UNKNOWN,
    LOW_INLET_TEMP,
    SUMMER_KICK,
    THREE_WAY_VALVE,
    MAINS_FREQUENCY,
    SETPOINT_MET,
    FAN_RETRY

}
