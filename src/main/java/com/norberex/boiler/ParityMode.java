package com.norberex.boiler;

/**
 * Enumerates parity modes for serial communication.
 */
public enum ParityMode {

    /**
     * No parity.
     */
    NONE,

    /**
     * Even parity.
     */
    EVEN,

    /**
     * Odd parity.
     */
    ODD

}
