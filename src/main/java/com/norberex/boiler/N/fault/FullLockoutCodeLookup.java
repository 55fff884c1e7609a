/*
 * Maps an integer lockout code to a FaultCode through one stateless switch that implements
 * LockoutCodeLookup. Stacked labels share a result, and each group returns at once. Any value
 * outside the listed cases returns null, so a caller has to treat null as an unrecognised code
 * rather than as a fault.
 */
package com.norberex.boiler.N.fault;

import com.norberex.boiler.FaultCode;

/**
 * Shares every case number with AltLockoutCodeLookup and returns the same faults except at 140 and
 * 146. There it returns combined blower proving switch and proof of closure faults.
 */
public class FullLockoutCodeLookup implements LockoutCodeLookup {
    @Override
    public FaultCode lockoutCodeFor(int code) {
        // Because the input is an int, out-of-range values such as -1 or 1000 need no guard and
        // fall to the default branch.
        switch (code) {
            // Codes 5 and 7 through 20 give ADC_FAILURE. Code 6 is absent, so it returns null.
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                return FaultCode.ADC_FAILURE;
            // Codes 25 through 39 are a second ADC_FAILURE run. Values 21 to 24 sit between the
            // two runs, are unmapped, and return null.
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                return FaultCode.ADC_FAILURE;
            case 45:
                return FaultCode.PREMIX_SENSOR_FAULT_2;
            case 46:
                return FaultCode.PREMIX_SENSOR_FAULT_1;
            // Code 47 gives FaultCode.UNKNOWN, a real value and not null, so a null check alone
            // does not separate it from recognised faults.
            case 47:
                return FaultCode.UNKNOWN;
            case 48:
                return FaultCode.FLUE_SENSOR_FAULT;
            case 49:
                return FaultCode.OUTLET_SENSOR_FAULT;
            // Code 50 also maps to ADC_FAILURE, apart from the two runs.
            case 50:
                return FaultCode.ADC_FAILURE;
            case 129:
                return FaultCode.SUPPLY_TEMP_HIGH_2;
            case 130:
                return FaultCode.SUPPLY_TEMP_HIGH_1;
            case 134:
                return FaultCode.LOUVER_PROVING_SWITCH_OPEN;
            case 135:
                return FaultCode.LOUVER_PROVING_SWITCH_CLOSED;
            case 139:
                return FaultCode.BLOWER_PROVING_SWITCH_STUCK_CLOSE_2;
            // DamperLockoutCodeLookup maps this same number, 140, to a proof of closure fault on
            // its own. The result for a given code therefore depends on which lookup is in use.
            case 140:
                return FaultCode.BLOWER_PROVING_SWITCH_STUCK_CLOSE_PROOF_OF_CLOSURE_STUCK_CLOSE;
            case 145:
                return FaultCode.BLOWER_PROVING_SWITCH_STUCK_OPEN_2;
            case 146:
                return FaultCode.BLOWER_PROVING_SWITCH_STUCK_OPEN_PROOF_OF_CLOSURE_STUCK_OPEN;
            case 149:
                return FaultCode.FAN_SPEED_LOW_2;
            case 150:
                return FaultCode.FAN_SPEED_HIGH_2;
            case 163:
                return FaultCode.WRONG_PERSONALITY_PLUG;
            // Code 164 is the second number that yields UNKNOWN instead of null.
            case 164:
                return FaultCode.UNKNOWN ;
            case 166:
                return FaultCode.OUTLET_ARHL ;
            case 167:
                return FaultCode.BLOCKED_DRAIN_SWITCH ;
            case 169:
                return FaultCode.GAS_PRESSURE_SWITCH ;
            case 170:
                return FaultCode.FLOW_SWITCH ;
            case 177:
                return FaultCode.FLUE_SENSOR_SHORT ;
            case 178:
                return FaultCode.FLUE_SENSOR_OPEN ;
            case 179:
                return FaultCode.INLET_SENSOR_SHORT ;
            case 180:
                return FaultCode.INLET_SENSOR_OPEN ;
            case 192:
                return FaultCode.OUTLET_SENSOR_SHORT ;
            case 193:
                return FaultCode.OUTLET_SENSOR_OPEN ;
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
            case 228:
                return FaultCode.SUPPLY_TEMP_DIFF;
            case 229:
                return FaultCode.PILOT_FLAME_IGN_FAIL;
            case 230:
                return FaultCode.FAN_SPEED_LOW_1;
            case 231:
                return FaultCode.FAN_SPEED_HIGH_1;
            case 232:
                return FaultCode.FLAME_RUN_FAILED;
            case 233:
                return FaultCode.FLAME_IGNITION_FAILED;
            case 235:
                return FaultCode.AIR_PRESSURE_SWITCH_CLOSED_2;
            case 236:
                return FaultCode.AIR_PRESSURE_SWITCH_OPEN_2;
            case 237:
                return FaultCode.AIR_PRESSURE_SWITCH_CLOSED_1;
            case 238:
                return FaultCode.AIR_PRESSURE_SWITCH_OPEN_1;
            case 239:
                return FaultCode.FLAME_SEQUENCE_1;
            case 240:
                return FaultCode.OUTLET_MRHL;
            case 241:
                return FaultCode.FLAME_SEQUENCE_2;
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
            // Any number not listed, for example 0 or 100, returns null.
            default:
                return null;
        }
    }
}
