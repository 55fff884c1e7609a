package com.norberex.boiler.N.fault;

import com.norberex.boiler.FaultCode;

/**
 * Tables disagree on numbering, so the same int can map to different faults depending on the
 * implementation.
 */
public interface LockoutCodeLookup {
    // Returns null when the code is not known.
    FaultCode lockoutCodeFor(int code);
}
