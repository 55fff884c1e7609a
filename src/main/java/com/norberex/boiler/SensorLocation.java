package com.norberex.boiler;

/**
 * Represents possible sensor locations in the boiler.
 */
public enum SensorLocation {

    /**
     * Sensor located at the inlet pipe of the boiler.
     */
    InletSensor,

    /**
     * Sensor located at the outlet pipe of the boiler.
     */
    OutletSensor,

}
