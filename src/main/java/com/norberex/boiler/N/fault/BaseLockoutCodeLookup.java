/*
 * Maps an integer lockout code to a FaultCode with one stateless switch and returns null for any
 * value not listed. It is the parent of DamperLockoutCodeLookup, which answers a few extra codes
 * itself and hands every other code to this method. Any change here therefore changes that
 * subclass's results too.
 */
package com.norberex.boiler.N.fault;

import com.norberex.boiler.FaultCode;

/**
 * Covers fewer codes than FullLockoutCodeLookup and gives different faults for some shared
 * numbers. Here 146, 149 and 150 map to air damper faults, 230 and 231 map to the fan speed faults
 * without suffix, and 228 maps to PILOT_FLAME_RUN_FAIL.
 */
public class BaseLockoutCodeLookup implements LockoutCodeLookup {
    @Override
    public FaultCode lockoutCodeFor(int code) {
        switch(code) {
            // The ADC_FAILURE group is sparse: 5, 11 to 13, 15, 16, 18 to 20, 28 to 30, and 32 to
            // 39. Values in the gaps, such as 14 or 31, return null.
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
                return FaultCode.ADC_FAILURE  ;

            case 48:
                return FaultCode.FLUE_SENSOR_FAULT;
            case 49:
                return FaultCode.OUTLET_SENSOR_FAULT;
            // Code 50 also returns ADC_FAILURE, separately from the group above.
            case 50:
                return FaultCode.ADC_FAILURE;
            case 134:
                return FaultCode.LOUVER_PROVING_SWITCH_OPEN;
            case 146:
                return FaultCode.AIR_DAMPER_TIMING;
            case 149:
                return FaultCode.AIR_DAMPER_STUCK_CLOSE;
            case 150:
                return FaultCode.AIR_DAMPER_STUCK_OPEN;
            case 163:
                return FaultCode.WRONG_PERSONALITY_PLUG;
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
            // Codes 227 and 243 are mapped only in this table among the lockout lookups here. Code
            // 236 gives a flue damper switch fault rather than an air pressure switch fault.
            case 227:
                return FaultCode.PILOT_FLAME_TRANS_FAIL;
            case 228:
                return FaultCode.PILOT_FLAME_RUN_FAIL;
            case 229:
                return FaultCode.PILOT_FLAME_IGN_FAIL;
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
            case 238:
                return FaultCode.AIR_PRESSURE_SWITCH_OPEN_1;
            case 239:
                return FaultCode.FLAME_SEQUENCE_1;
            case 240:
                return FaultCode.OUTLET_MRHL;
            case 241:
                return FaultCode.FLAME_SEQUENCE_2;
            case 243:
                return FaultCode.VALVE_TEST_TRANSITION;
            case 244:
                return FaultCode.VALVE_TEST_2;
            case 245:
                return FaultCode.VALVE_TEST_1;
            case 246:
                return FaultCode.SAFETY_LIMIT_SENSOR;
            case 247:
                return FaultCode.FLUE_TEMP_HIGH;
            case 254:
                return FaultCode.FAULT_RESET;
            // The unmapped values include 22, 43 and 137 to 141. DamperLockoutCodeLookup resolves
            // those before it delegates, so for that subclass they never reach this default.
            default:
                return null;
        }
    }
}
