/*
 * Lists oxygen trim sensor statuses, each mapped to a string resource ID for its display label,
 * which callers read through the public labelRes field.
 */
package com.norberex.boiler;

import com.norberex.serf.R;

/**
 * Defines oxygen trim sensor status values.
 *
 */
public enum O2Status {

    STANDBY(R.string.o2_status_standby, 0),
    READY(R.string.o2_status_ready, 1),
    HARD_FAULT(R.string.o2_status_hard_fault, 2),
    HEATER_STOP(R.string.o2_status_heater_stop, 3),
    CALIBRATING(R.string.o2_status_calibrating, 4),
    INVALID(R.string.o2_status_invalid, 255),
    UNKNOWN(R.string.o2_status_unknown, Integer.MAX_VALUE);

    public int labelRes;

    O2Status(int labelRes, int paramValue) {
        this.labelRes = labelRes;
    }

}
