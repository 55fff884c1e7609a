/*
 * Extends BaseLockoutCodeLookup with seven extra codes for damper, flap valve and proof of closure
 * faults, and checks them before the parent table. The parent maps none of these seven numbers, so
 * the override adds codes without altering any result the parent gives.
 */
package com.norberex.boiler.N.fault;

import com.norberex.boiler.FaultCode;

public class DamperLockoutCodeLookup extends BaseLockoutCodeLookup {
    @Override
    public FaultCode lockoutCodeFor(int code) {
        switch (code) {
            case 140:
                return FaultCode.PROOF_OF_CLOSURE_STUCK_OPEN;
            case 141:
                return FaultCode.PROOF_OF_CLOSURE_STUCK_CLOSED;
            case 137        :
                return FaultCode.FLAP_VALVE_STUCK_CLOSED_STAGE_3;
            case 139:
                return FaultCode.FLAP_VALVE_STUCK_CLOSED;
            case 138:
                return FaultCode.FLAP_VALVE_STUCK_OPEN;
            case 22:
                return FaultCode.AIR_DAMPER_DISCONNECT_OPEN_CIRCUIT;
            case 43:
                return FaultCode.AIR_DAMPER_DISCONNECT_SHORT_CIRCUIT;
            default:
                // Every other code, including unknown ones, gets the parent's answer, so null
                // still means the code is unmapped.
                return super.lockoutCodeFor(code);
        }
    }
}
