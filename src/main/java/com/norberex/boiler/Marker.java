package com.norberex.boiler;

/**
 * Represents a marker type, used to mark or group another object.
 *
 */
public interface Marker {
}
