package com.norberex.boiler.N.fault;

import com.norberex.boiler.BlockReason;

/**
 * Implementations number codes differently; code 5 is NOT_BLOCKED in one table and FLUE_SENSOR in
 * another.
 */
public interface BlockingCodeLookup {
    // Returns null when the code is not known.
    BlockReason blockingCodeFor(int code);
}
