/*
 * Turns boiler fault codes and block reasons into display text taken from string resources. Both
 * static methods follow one pattern: null arguments are replaced with defaults, then a switch
 * returns one resource string per known constant. Only the unknown branch uses the numeric value,
 * adding it after a colon. Every lookup goes through Strings.getString, so before Strings.init
 * runs each result is that class's placeholder text.
 */
package com.norberex.ui;

import com.norberex.boiler.BlockReason;
import com.norberex.boiler.FaultCode;
import com.norberex.serf.R;

public class StatusMessages {
    /**
     * value is used only when the fault is unknown, so callers can pass the raw code they received
     * and still get a readable label.
     */
    public static String lockoutMessage(FaultCode fault, Integer value) {
        // A switch on a null enum would throw NullPointerException, so null is turned into UNKNOWN
        // and reaches the labelled fallback branch.
        if (fault == null) fault = FaultCode.UNKNOWN;
        // Defaulting to 0 keeps value.toString() in the fallback branch from failing. For example,
        // lockoutMessage(null, null) returns the unknown label followed by ": 0".
        if (value == null) value = 0;
        // Each known case returns straight from the switch with one fixed resource, so the order
        // of the cases does not change the result.
        switch (fault) {
            // NOT_LOCKED_OUT has its own message rather than an empty string, so callers can show the result
            // as-is.
            case NOT_LOCKED_OUT:                    return Strings.getString(R.string.lockout_name_none);
            // From here on each fault has its own resource, and value is ignored, so two readings
            // with the same fault always give the same text.
            case MEMORY_ERROR: return Strings.getString(R.string.lockout_name_memory_error);
            case FAN_SPEED_HIGH: return Strings.getString(R.string.lockout_name_fan_speed_high);
            // VALVE_TEST_1 and VALVE_TEST_2 further down map to separate resources, as do the two
            // FLAME_SEQUENCE cases.
            case VALVE_TEST_1: return Strings.getString(R.string.lockout_name_valve_test_1);
            case FLOW_SWITCH: return Strings.getString(R.string.lockout_name_flow_switch);
            case FLAME_SEQUENCE_1: return Strings.getString(R.string.lockout_name_flame_sequence_1);
            case INLET_SENSOR_OPEN: return Strings.getString(R.string.lockout_name_inlet_sensor_open);
            case INLET_SENSOR_SHORT: return Strings.getString(R.string.lockout_name_inlet_sensor_short);
            case OUTLET_ARHL: return Strings.getString(R.string.lockout_name_outlet_arhl);
            // The _1 air pressure switch constants use the resources without a suffix, while the
            // _2 constants use the ones ending in _2.
            case AIR_PRESSURE_SWITCH_OPEN_1: return Strings.getString(R.string.lockout_name_air_pressure_switch_open);
            case BLOCKED_DRAIN_SWITCH: return Strings.getString(R.string.lockout_name_blocked_drain);
            case LOUVER_PROVING_SWITCH_OPEN: return Strings.getString(R.string.lockout_name_louver_proving_switch_open);
            case GAS_PRESSURE_SWITCH: return Strings.getString(R.string.lockout_name_gas_pressure_switch);
            case FLAME_RUN_FAILED: return Strings.getString(R.string.lockout_name_flame_run_failed);
            // A resource exists for this code, so it is never shown with the numeric value the way
            // an unknown code is.
            case FLAME_IGNITION_FAILED:return Strings.getString(R.string.lockout_name_flame_ignition_failed);
            case FLUE_TEMP_HIGH: return Strings.getString(R.string.lockout_name_flue_temp_high);
            case TANK_TEMP_LIMIT: return Strings.getString(R.string.lockout_name_tank_temp_limit);
            case OUTLET_MRHL: return Strings.getString(R.string.lockout_name_outlet_mrhl);
            case FLUE_TEMP_DIFF: return Strings.getString(R.string.lockout_name_flue_temp_diff);
            case TANK_TEMP_DIFF: return Strings.getString(R.string.lockout_name_tank_temp_diff);
            case OUTLET_TEMP_DIFF: return Strings.getString(R.string.lockout_name_outlet_temp_diff);
            case FLUE_SENSOR_FAULT: return Strings.getString(R.string.lockout_name_flue_sensor_fault);
            case TANK_SENSOR_FAULT: return Strings.getString(R.string.lockout_name_tank_sensor_fault);
            case OUTLET_SENSOR_FAULT: return Strings.getString(R.string.lockout_name_outlet_sensor_fault);
            case ADC_FAILURE: return Strings.getString(R.string.lockout_name_adc_failure);
            // FAULT_RESET is handled like any other code and returns its own label, not the
            // NOT_LOCKED_OUT text.
            case FAULT_RESET: return Strings.getString(R.string.lockout_name_fault_reset);
            case SAFETY_LIMIT_SENSOR: return Strings.getString(R.string.lockout_name_safety_limit_sensor);
            case FLUE_DAMPER_SWITCH_OPEN: return Strings.getString(R.string.lockout_name_flue_damper_switch_open);
            case PILOT_FLAME_IGN_FAIL: return Strings.getString(R.string.lockout_name_pilot_flame_ign);
            case PILOT_FLAME_RUN_FAIL: return Strings.getString(R.string.lockout_name_pilot_flame_run);
            case IO_EXPANDER_ERROR: return Strings.getString(R.string.lockout_name_io_expander);
            case OUTLET_SENSOR_OPEN: return Strings.getString(R.string.lockout_name_outlet_sensor_open);
            case OUTLET_SENSOR_SHORT: return Strings.getString(R.string.lockout_name_outlet_sensor_short);
            case WRONG_PERSONALITY_PLUG: return Strings.getString(R.string.lockout_name_personality_plug);
            case AIR_DAMPER_STUCK_OPEN: return Strings.getString(R.string.lockout_name_air_damper_stuck_open);
            case AIR_DAMPER_STUCK_CLOSE: return Strings.getString(R.string.lockout_name_air_damper_stuck_closed);
            case BLOWER_PROVING_SWITCH_STUCK_CLOSE: return Strings.getString(R.string.lockout_name_blower_proving_switch_stuck_closed);
            case BLOWER_PROVING_SWITCH_STUCK_OPEN: return Strings.getString(R.string.lockout_name_blower_proving_switch_stuck_open);
            case PILOT_FLAME_TRANS_FAIL: return Strings.getString(R.string.lockout_name_pilot_flame_trans);
            case AIR_DAMPER_TIMING: return Strings.getString(R.string.lockout_name_air_damper_timing);
            case PREMIX_SENSOR_FAULT_1: return Strings.getString(R.string.lockout_name_premix_sensor_fault_1);
            case VALVE_TEST_2: return Strings.getString(R.string.lockout_name_valve_test_2);
            case VALVE_TEST_TRANSITION: return Strings.getString(R.string.lockout_name_valve_test_transition);
            case FLAME_SEQUENCE_2: return Strings.getString(R.string.lockout_name_flame_sequence_2);
            case FAN_SPEED_LOW: return Strings.getString(R.string.lockout_name_fan_speed_low);
            case EEPROM_WRITE_ERROR: return Strings.getString(R.string.lockout_name_eeprom_write);
            case EEPROM_PROGRAMMING_ERROR: return Strings.getString(R.string.lockout_name_eeprom_programming);
            // PROGRAMMING_COMPLETE also goes through this method, so callers get a label for it
            // like any fault.
            case PROGRAMMING_COMPLETE: return Strings.getString(R.string.lockout_name_programming_complete);
            case CRC_PARAMETER_ERROR: return Strings.getString(R.string.lockout_name_crc_parameter);
            case FLUE_SENSOR_OPEN: return Strings.getString(R.string.lockout_name_flue_sensor_open);
            case FLUE_SENSOR_SHORT: return Strings.getString(R.string.lockout_name_flue_sensor_short);
            case AIR_PRESSURE_SWITCH_CLOSED_1: return Strings.getString(R.string.lockout_name_air_pressure_switch_closed);
            case AIR_PRESSURE_SWITCH_OPEN_2: return Strings.getString(R.string.lockout_name_air_pressure_switch_open_2);
            case AIR_PRESSURE_SWITCH_CLOSED_2: return Strings.getString(R.string.lockout_name_air_pressure_switch_closed_2);
            case SUPPLY_TEMP_DIFF: return Strings.getString(R.string.lockout_name_supply_temp_diff);
            // FAN_SPEED_HIGH_1 and FAN_SPEED_HIGH_2 are separate from FAN_SPEED_HIGH above, each
            // with its own resource. The FAN_SPEED_LOW family is handled the same way.
            case FAN_SPEED_HIGH_1: return Strings.getString(R.string.lockout_name_fan_speed_high_1);
            case FAN_SPEED_HIGH_2: return Strings.getString(R.string.lockout_name_fan_speed_high_2);
            case FAN_SPEED_LOW_1: return Strings.getString(R.string.lockout_name_fan_speed_low_1);
            case FAN_SPEED_LOW_2: return Strings.getString(R.string.lockout_name_fan_speed_low_2);
            case BLOWER_PROVING_SWITCH_STUCK_OPEN_2: return Strings.getString(R.string.lockout_name_blower_proving_switch_stuck_open_2);
            case BLOWER_PROVING_SWITCH_STUCK_CLOSE_2: return Strings.getString(R.string.lockout_name_blower_proving_switch_stuck_closed_2);
            case LOUVER_PROVING_SWITCH_CLOSED: return Strings.getString(R.string.lockout_name_louver_proving_switch_closed);
            case SUPPLY_TEMP_HIGH_1: return Strings.getString(R.string.lockout_name_supply_temp_high_1);
            case SUPPLY_TEMP_HIGH_2: return Strings.getString(R.string.lockout_name_supply_temp_high_2);
            case PREMIX_SENSOR_FAULT_2: return Strings.getString(R.string.lockout_name_premix_sensor_fault_2);
            case HSI_CURRENT_LOW: return Strings.getString(R.string.lockout_name_hsi_current_low);
            case FLAME_SENSE_CIRCUIT_FAILED: return Strings.getString(R.string.lockout_name_flame_sense_circuit_failed);
            // These long combined constants map to equally specific resources. Renaming either
            // side means keeping the pair in step.
            case BLOWER_PROVING_SWITCH_STUCK_CLOSE_PROOF_OF_CLOSURE_STUCK_CLOSE: return Strings.getString(R.string.lockout_name_blower_proving_switch_stuck_closed_proof_of_closure_stuck_closed);
            case BLOWER_PROVING_SWITCH_STUCK_OPEN_PROOF_OF_CLOSURE_STUCK_OPEN: return Strings.getString(R.string.lockout_name_blower_proving_switch_stuck_open_proof_of_closure_stuck_open);
            case PROOF_OF_CLOSURE_STUCK_CLOSED: return Strings.getString(R.string.lockout_name_proof_of_closure_closed);
            case PROOF_OF_CLOSURE_STUCK_OPEN: return Strings.getString(R.string.lockout_name_proof_of_closure_open);
            case FLAP_VALVE_STUCK_CLOSED: return Strings.getString(R.string.lockout_name_flap_valve_closed);
            case FLAP_VALVE_STUCK_OPEN: return Strings.getString(R.string.lockout_name_flap_valve_open);
            case FLAP_VALVE_STUCK_CLOSED_STAGE_3: return Strings.getString(R.string.lockout_name_flap_valve_closed_stage_3);
            case AIR_DAMPER_DISCONNECT_SHORT_CIRCUIT: return Strings.getString(R.string.lockout_name_air_damper_disconnect_short);
            case AIR_DAMPER_DISCONNECT_OPEN_CIRCUIT: return Strings.getString(R.string.lockout_name_air_damper_disconnect_open);
            // UNKNOWN shares this branch with default, so any FaultCode constant that has no case
            // here also gets the unknown label with the number, not an exception.
            case UNKNOWN:
            default:
                // For example, an unhandled fault with value 77 gives the unknown label followed
                // by ": 77".
                return  Strings.getString(R.string.lockout_name_unknown) + ": " + value.toString();
        }
    }

    /**
     * Same pattern as lockoutMessage, for the reasons a boiler is blocked rather than locked out.
     * value appears only in the unknown text.
     */
    public static String blockedMessage(BlockReason reason, Integer value) {
        // Null becomes UNKNOWN so the switch below cannot throw NullPointerException.
        if (reason == null) reason = BlockReason.UNKNOWN;
        // A zero default lets the fallback branch call toString without a null check.
        if (value == null) value = 0;
        switch (reason) {
            // NOT_BLOCKED has its own resource, so callers can show the result directly even when
            // nothing blocks the boiler.
            case NOT_BLOCKED:	        return Strings.getString(R.string.blocked_not_blocked);
            case ANTI_CYCLING:	        return Strings.getString(R.string.blocked_anticycling);
            case VOLTAGE_24:	        return Strings.getString(R.string.blocked_24v);
            case FLOW_GRADIENT:	return Strings.getString(R.string.blocked_flow_gradient);
            case FLUE_GRADIENT:	return Strings.getString(R.string.blocked_flue_gradient);
            case FLUE_SENSOR:	return Strings.getString(R.string.blocked_flue_sensor);
            case DELTA_T:	        return Strings.getString(R.string.blocked_delta_t);
            case OUTLET_T:	        return Strings.getString(R.string.blocked_outlet_t);
            // Each known reason maps to one resource, and value is ignored for all of them.
            case SERVICE_ACTIVE: return Strings.getString(R.string.blocked_service_active);
            case PERSONALITY_PLUG:	return Strings.getString(R.string.blocked_personality_plug);
            case HIGH_OR_TEMP:	return Strings.getString(R.string.blocked_high_or_temp);
            case BOILER_OFF:	return Strings.getString(R.string.blocked_boiler_off);
            case SAFETY_THERMOSTAT:	return Strings.getString(R.string.blocked_safety_thermostat);
            case LOW_INLET_TEMP:	return Strings.getString(R.string.blocked_low_inlet_temp);
            case SUMMER_KICK:	return Strings.getString(R.string.blocked_summer_kick);
            case THREE_WAY_VALVE:	return Strings.getString(R.string.blocked_three_way_valve);
            case MAINS_FREQUENCY:	return Strings.getString(R.string.blocked_mains_frequency);
            // FAN_RETRY is the last named reason. Any constant added to BlockReason without a case
            // falls through to the unknown text below.
            case FAN_RETRY:	        return Strings.getString(R.string.blocked_fan_retry);

            case UNKNOWN:
            // For example, blockedMessage(BlockReason.UNKNOWN, 5) returns the unknown label
            // followed by ": 5".
            default:                    return Strings.getString(R.string.blocked_unknown) + ": " + value.toString();
        }
    }
}
