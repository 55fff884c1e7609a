/*
 * Maps lockout codes from a separate numbering onto FaultCode values with a stateless switch.
 * Numbers outside 0, 49 to 55 and 97 to 112 return null. This numbering does not line up with the
 * other lockout tables: here 49 is MEMORY_ERROR and 50 is FAN_SPEED_LOW, while Base, Alt and Full
 * map them to OUTLET_SENSOR_FAULT and ADC_FAILURE. A code has to be resolved against the table
 * that matches its source.
 */
package com.norberex.boiler.N.fault;

import com.norberex.boiler.FaultCode;

public class LegacyLockoutCodeLookup implements LockoutCodeLookup {
    @Override
    public FaultCode lockoutCodeFor(int code) {
        switch(code) {
            // Only this lockout table maps 0, returning NOT_LOCKED_OUT rather than null. A zero
            // reading is therefore a known state that is not a fault.
            case 0 :
                return FaultCode.NOT_LOCKED_OUT;
            case 49 :
                return FaultCode.MEMORY_ERROR;
            case 50 :
                return FaultCode.FAN_SPEED_LOW;
            case 51 :
                return FaultCode.VALVE_TEST_1;
            case 52 :
                return FaultCode.FLOW_SWITCH;
            case 53 :
                return FaultCode.FLAME_SEQUENCE_1;
            case 54 :
                return FaultCode.INLET_SENSOR_OPEN;
            case 55 :
                return FaultCode.INLET_SENSOR_SHORT;
            case 97 :
                return FaultCode.OUTLET_ARHL;
            case 98 :
                return FaultCode.AIR_PRESSURE_SWITCH_OPEN_1;
            case 99 :
                return FaultCode.BLOCKED_DRAIN_SWITCH;
            case 100 :
                return FaultCode.LOUVER_PROVING_SWITCH_OPEN;
            case 101 :
                return FaultCode.GAS_PRESSURE_SWITCH;
            case 102 :
                return FaultCode.FLAME_RUN_FAILED;
            case 103 :
                return FaultCode.FLAME_IGNITION_FAILED;
            case 104 :
                return FaultCode.FLUE_TEMP_HIGH;
            case 105 :
                return FaultCode.TANK_TEMP_LIMIT;
            case 106 :
                return FaultCode.OUTLET_MRHL;
            case 107 :
                return FaultCode.FLUE_TEMP_DIFF;
            case 108 :
                return FaultCode.TANK_TEMP_DIFF;
            case 109 :
                return FaultCode.OUTLET_TEMP_DIFF;
            case 110 :
                return FaultCode.FLUE_SENSOR_FAULT;
            case 111 :
                return FaultCode.TANK_SENSOR_FAULT;
            case 112 :
                return FaultCode.OUTLET_SENSOR_FAULT;
            // Values 56 to 96 form a gap, so 60, for example, returns null.
            default:
                return null;

        }
    }
}
