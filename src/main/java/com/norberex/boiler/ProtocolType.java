package com.norberex.boiler;

/**
 * Type of protocol to use for networking.
 */
public enum ProtocolType {

    /**
     * Networking is disabled.
     */
    DISABLED,

    /**
     * Modbus protocol is in use.
     */
    MODBUS,

    /**
     * BACnet protocol is in use.
     */
    BACNET

}
