/*
 * Translates numeric lockout codes from a water-heater controller into FaultCode values through a
 * single switch in lockoutCodeFor. The mapper keeps no state, so one instance can serve any number
 * of lookups, but callers must be ready for a null result.
 */
package com.norberex.boiler.N.fault;

import com.norberex.boiler.FaultCode;

// Maps a lockout code reported by the controller to its fault, or null when it has none
public class GalaxieFaultMapper implements LockoutCodeLookup {
    /**
     * Each case matches one exact int value with no range check, so negative or out-of-table codes
     * simply reach the default branch.
     */
    @Override
    public FaultCode lockoutCodeFor(int code) {
        switch (code) {
            // Twenty codes from 5 through 39, with gaps, fall through to one ADC_FAILURE return;
            // for example 13 reaches it, but 14, 17, 21 to 27 and 31 have no case and return null.
            case 5:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 28:
            case 29:
            case 30:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                return FaultCode.ADC_FAILURE;
            case 48:
                return FaultCode.FLUE_SENSOR_FAULT;
            case 49:
                return FaultCode.OUTLET_SENSOR_FAULT;
            // Code 50 also returns ADC_FAILURE, so twenty-one inputs share that result and the
            // returned value alone cannot tell them apart.
            case 50:
                return FaultCode.ADC_FAILURE;
            case 134:
                return FaultCode.LOUVER_PROVING_SWITCH_OPEN;
            case 163:
                return FaultCode.WRONG_PERSONALITY_PLUG;
            case 164:
                return FaultCode.FLAME_SENSE_CIRCUIT_FAILED;
            case 165:
                return FaultCode.HSI_CURRENT_LOW;
            case 166:
                return FaultCode.OUTLET_ARHL;
            case 167:
                return FaultCode.BLOCKED_DRAIN_SWITCH;
            case 169:
                return FaultCode.GAS_PRESSURE_SWITCH;
            case 170:
                return FaultCode.FLOW_SWITCH;
            case 177:
                return FaultCode.FLUE_SENSOR_SHORT;
            case 178:
                return FaultCode.FLUE_SENSOR_OPEN;
            case 179:
                return FaultCode.INLET_SENSOR_SHORT;
            case 180:
                return FaultCode.INLET_SENSOR_OPEN;
            case 192:
                return FaultCode.OUTLET_SENSOR_SHORT;
            case 193:
                return FaultCode.OUTLET_SENSOR_OPEN;
            case 201:
                return FaultCode.IO_EXPANDER_ERROR;
            case 204:
                return FaultCode.CRC_PARAMETER_ERROR;
            case 205:
                return FaultCode.PROGRAMMING_COMPLETE;
            case 206:
                return FaultCode.EEPROM_PROGRAMMING_ERROR;
            case 207:
                return FaultCode.EEPROM_WRITE_ERROR;
            case 230:
                return FaultCode.FAN_SPEED_LOW;
            case 231:
                return FaultCode.FAN_SPEED_HIGH;
            case 232:
                return FaultCode.FLAME_RUN_FAILED;
            case 233:
                return FaultCode.FLAME_IGNITION_FAILED;
            case 236:
                return FaultCode.FLUE_DAMPER_SWITCH_OPEN;
            case 237:
                return FaultCode.AIR_PRESSURE_SWITCH_OPEN_1;
            case 239:
                return FaultCode.FLAME_SEQUENCE_1;
            case 240:
                return FaultCode.OUTLET_MRHL;
            case 245:
                return FaultCode.VALVE_TEST_1;
            case 246:
                return FaultCode.SAFETY_LIMIT_SENSOR;
            case 247:
                return FaultCode.FLUE_TEMP_HIGH;
            // 254 is the highest code handled, so any value above it falls to the default branch.
            case 254:
                return FaultCode.FAULT_RESET;
            // Any code without a case, such as 0 or 255, returns null, and null is the only result
            // that marks an unmapped code.
            default:
                return null;
        }
    }
}
