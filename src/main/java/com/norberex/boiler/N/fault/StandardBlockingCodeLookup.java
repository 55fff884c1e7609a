/*
 * Maps blocking codes to BlockReason values with a stateless switch and accepts two numberings
 * side by side: low codes up to 30, and a range from 500 to 515. Several reasons can be reached
 * from both ranges and come out identical, so a caller cannot tell from the result which numbering
 * produced it.
 */
package com.norberex.boiler.N.fault;

import com.norberex.boiler.BlockReason;

public class StandardBlockingCodeLookup implements BlockingCodeLookup {
    @Override
    public BlockReason blockingCodeFor(int code) {
        switch(code) {
            case 0:
                return BlockReason.NOT_BLOCKED;
            // Codes 5 and 6 also report NOT_BLOCKED, so three different codes all mean there is no
            // block.
            case 5:
            case 6:
                return BlockReason.NOT_BLOCKED ;
            case 9:
                return BlockReason.VOLTAGE_24;
            case 10:
                return BlockReason.HIGH_OR_TEMP;
            // Code 12 is a second low code for VOLTAGE_24 alongside 9. In the 500 range only 504
            // gives VOLTAGE_24.
            case 12:
                return BlockReason.VOLTAGE_24;

            case 16:
                return BlockReason.SAFETY_THERMOSTAT;

            case 21:
                    return BlockReason.BOILER_OFF;
            case 24:
                    return BlockReason.DELTA_T;
            case 25:
                    return BlockReason.FLUE_GRADIENT;
            case 26:
                    return BlockReason.OUTLET_T;
            case 27:
                    return BlockReason.ANTI_CYCLING;
            case 28:
                    return BlockReason.PERSONALITY_PLUG;
            case 30:
                    return BlockReason.FAN_RETRY;

            case 500:
                return BlockReason.OUTLET_T;                // Same as block code 26
            case 501:
                return BlockReason.FLUE_GRADIENT;           // Same as block code 25
            case 502:
                return BlockReason.DELTA_T;                 // Same as block code 24
            case 503:
                return BlockReason.PERSONALITY_PLUG;        // Same as block code 28
            case 504:
                return BlockReason.VOLTAGE_24;              // Same as block code 9
            case 505:
                return BlockReason.HIGH_OR_TEMP;            // Same as block code 10
            case 506:
                return BlockReason.BOILER_OFF;              // Same as block code 21
            // SERVICE_ACTIVE here, and SUMMER_KICK through SETPOINT_MET at 510 to 514, have no low
            // code that reaches them.
            case 507:
                return BlockReason.SERVICE_ACTIVE;
            case 508:
                return BlockReason.SAFETY_THERMOSTAT;       // Same as block code 16
            case 509:
                return BlockReason.ANTI_CYCLING;            // Same as block code 27
            case 510:
                return BlockReason.SUMMER_KICK;
            case 511:
                return BlockReason.THREE_WAY_VALVE;
            case 512:
                return BlockReason.MAINS_FREQUENCY;
            case 513:
                return BlockReason.LOW_INLET_TEMP;
            case 514:
                return BlockReason.SETPOINT_MET;
            case 515:
                return BlockReason.FAN_RETRY;               // Same as block code 30
            // Gaps in the low range, such as 1 to 4, 7, 8, 11 or 29, return null, as does anything
            // past 515, for example 516.
            default:
                return null;

        }
    }
}
