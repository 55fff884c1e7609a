package com.norberex.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * TimePickerDialog whose minute picker steps by a configurable interval.
 */
public class IntervalTimePickerDialog extends TimePickerDialog {
    private final OnTimeSetListener listener;
    private final int initialMinute;
    private TimePicker timePicker;

    /**
     * Static, so an interval set on one dialog applies to every dialog created afterwards,
     * including the index computed in the constructor. The index is computed again when the
     * dialog is shown, with the interval then in force.
     */
    private static int minuteInterval = 1;

    /**
     * Sets the minute interval of the picker. Must be called before dialog is made visible.
     * @param min Interval number in range 1 to 60.
     */
    public void setMinuteInterval(int min) {
        if (min < 1 || min > 60) {
            throw new IllegalArgumentException("Invalid time picker interval");
        }
        minuteInterval = min;
    }

    public IntervalTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        // The base dialog gets no listener, and onClick reports the time instead. The minute is
        // passed as a picker index, e.g. minute 40 at interval 15 becomes index 2.
        super(context, THEME_HOLO_LIGHT, null, hourOfDay, minute / minuteInterval, is24HourView);

        this.listener = callBack;
        this.initialMinute = minute;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                cancel();
                break;
            case BUTTON_POSITIVE:
                if (listener != null) {
                    // Converts the index back to minutes: index 2 at interval 15 reports minute
                    // 30.
                    listener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute() * minuteInterval);
                }
                break;
        }
    }

    @Override
    public void updateTime(int hourOfDay, int minutOfHour) {
        timePicker.setCurrentHour(hourOfDay);
        // Minutes round down to the step: 44 at interval 15 selects index 2, shown as "30".
        timePicker.setCurrentMinute(minutOfHour / minuteInterval);
    }

    @SuppressWarnings("unused")
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return super.onWindowStartingActionMode(callback);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The picker views are found through internal resource ids by reflection. If the
            // lookup fails, the error is only printed and the minute picker keeps its default
            // values.
            Class<?> classForID = Class.forName("com.android.internal.R$id");
            Field timePickerField = classForID.getField("timePicker");
            timePicker = findViewById(timePickerField.getInt(null));
            Field field = classForID.getField("minute");
            NumberPicker minutePicker = timePicker.findViewById(field.getInt(null));
            minutePicker.setMinValue(0);
            // Interval 15 gives indices 0 to 3, labelled "00", "15", "30" and "45".
            minutePicker.setMaxValue((60 / minuteInterval) - 1);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += minuteInterval) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
            timePicker.setCurrentMinute(initialMinute / minuteInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
}
