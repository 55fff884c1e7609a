package com.norberex.boiler;

/**
 * Declares interfaces and types needed to listen for events related to alarm conditions and
 * burner/control operation.
 */
public interface AlarmEvents {

    /**
     * An interface that is notified when an alarm condition occurs or when one ends.
     */
    interface AlarmListener {

        /**
         * Indicates an alarm condition is in effect.
         *
         * @param errorCode the error code causing the alarm
         */
        void onAlarmChange(ErrorCode errorCode);

        /**
         * Indicates when the last active alarm condition ends.
         */
        void onClear();

    }

    /**
     * An interface that is notified when the boiler's burner state changes.
     */
    interface ModeListener {

        /**
         * Indicates when the boiler's burner changes state.
         *
         * @param stateCode the code describing the new state
         */
        void onModeChange(com.norberex.boiler.ErrorCode stateCode);

    }

    /**
     * The types of alarm conditions.
     */
    enum AlarmType {
        /**
         * Declaration order fixes each constant's ordinal, so inserting or reordering constants
         * changes ordinal() and the order of values().
         */
        LOCKOUT,
        BLOCK,
        PARAM_CHANGE,
        TEMPERATURE_ALERT
    }

}
