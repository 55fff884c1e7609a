/*
 * Maps blocking codes 0 to 7 one to one onto BlockReason values, with 0 meaning NOT_BLOCKED. The
 * numbering differs from StandardBlockingCodeLookup, where 1 is unmapped and 27 is ANTI_CYCLING.
 */
package com.norberex.boiler.N.fault;

import com.norberex.boiler.BlockReason;

public class SimpleBlockingCodeLookup implements BlockingCodeLookup {
    @Override
    public BlockReason blockingCodeFor(int code) {
        switch(code) {
            case 0 :
                return BlockReason.NOT_BLOCKED;
            case 1 :
                return BlockReason.ANTI_CYCLING;
            case 2 :
                return BlockReason.VOLTAGE_24;
            case 3 :
                return BlockReason.FLOW_GRADIENT;
            case 4 :
                return BlockReason.FLUE_GRADIENT;
            case 5 :
                return BlockReason.FLUE_SENSOR;
            case 6 :
                return BlockReason.DELTA_T;
            case 7 :
                return BlockReason.OUTLET_T;
            // Values such as 8 or -1 return null.
            default:
                return null;

        }
    }
}
