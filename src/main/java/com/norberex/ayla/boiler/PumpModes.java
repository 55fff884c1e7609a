/*
 * Converts between OperatingMode and the device's integer codes using two tables: a legacy one
 * that knows two modes and an extended one that knows five. The extended flag selects the table in
 * both directions. Going out, modes are mapped by enum position; coming back, they are mapped by
 * code. An unsupported value is logged and recorded, then replaced by ALWAYS_ON or its code.
 */
package com.norberex.ayla.boiler;

import app.log.AppLog;
import com.norberex.boiler.OperatingMode;

public class PumpModes {
    private static final String TAG = "AylaSystemPumpModeUtil";

    // Codes are mapped by the declaration order of the modes
    private static int toLegacyCode(OperatingMode mode) {
        switch (mode.ordinal()) {
            case 0:
                return 1;
            case 1:
                return 0;

            default:
                throw new RuntimeException(String.format("Value %s unsupported for 938", mode.name()));
        }
    }

    private static int toExtendedCode(OperatingMode mode) {
        switch (mode.ordinal()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                throw new RuntimeException(String.format("Value %s unsupported for 939", mode.name()));
        }
    }

    public static int toCode(boolean extended, OperatingMode mode) {
        try {
            return extended ? toExtendedCode(mode) : toLegacyCode(mode);
        } catch (RuntimeException ex) {
            AppLog.errorAndRecord(TAG, ex.getMessage());
            return extended ? toExtendedCode(OperatingMode.ALWAYS_ON) : toLegacyCode(OperatingMode.ALWAYS_ON);
        }
    }

    public static OperatingMode fromCode(boolean extended, int code) {
        try {
            if (extended) {
                switch (code) {
                    case 0:
                        return OperatingMode.ALWAYS_ON;
                    case 1:
                        return OperatingMode.CALL_FOR_HEAT;
                    case 2:
                        return OperatingMode.ALWAYS_OFF;
                    case 3:
                        return OperatingMode.ALWAYS_ON_VARIABLE;
                    case 4:
                        return OperatingMode.CALL_FOR_HEAT_VARIABLE;
                    default:
                        throw new RuntimeException(String.format("Value %d unsupported for 939", code));
                }
            } else {
                // Legacy codes reverse the first two extended codes: 0 is CALL_FOR_HEAT and 1 is
                // ALWAYS_ON.
                switch (code) {
                    case 0:
                        return OperatingMode.CALL_FOR_HEAT;
                    case 1:
                        return OperatingMode.ALWAYS_ON;
                    default:
                        throw new RuntimeException(String.format("Value %d unsupported for 938", code));
                }
            }
        } catch (RuntimeException ex) {
            // For example, fromCode(false, 2) or fromCode(true, 7) logs the unsupported value and
            // returns ALWAYS_ON, so the caller cannot tell an unknown code from a real ALWAYS_ON.
            AppLog.errorAndRecord(TAG, ex.getMessage());
            return OperatingMode.ALWAYS_ON;
        }
    }
}
