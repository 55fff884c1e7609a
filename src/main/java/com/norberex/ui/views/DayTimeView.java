/*
 * Shows a weekly setback time as a day name plus a locale-formatted clock time, and lets the user
 * change it by tapping. A tap opens a SetbackTimeDialog seeded with the current day, hour and
 * minute. The dialog's result comes back through onSetbackSelected and is folded into minutes
 * since the start of the week. It then goes through setTotalMinutes, which splits it again,
 * redraws the text and notifies the listener. The text stays empty until setActive(true) is
 * called.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import shared.lib.util.device.Analytics;
import com.norberex.serf.R;
import com.norberex.ui.setup.SetbackTimeDialog;

import java.text.DateFormat;
import java.util.Calendar;

public class DayTimeView extends AppCompatTextView
		implements View.OnClickListener, SetbackTimeDialog.SetbackListener {
	/** Generic listener */
	public interface OnTimeChangedListener {
		/** Callback */
		void onTimeChanged(final DayTimeView view);
	}

	/** Day of week */
	private int day;
	/** Hour */
	private int hour;
	/** Minute */
	private int minute;
	/** Total minutes in the week */
	private int totalMinutes;
	/** Whether the time is shown */
	private boolean enabled;
	/** TimeFormat */
	private final DateFormat timeFormat;
	/** Listener */
	private OnTimeChangedListener listener;
	/** Day names */
	private final String[] dayNames;

	public DayTimeView(final Context context) {
		this(context, null);
	}

	public DayTimeView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final Resources res = getResources();
		final int padding = (int) Analytics.dpToPx(5);
		timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		dayNames = res.getStringArray(R.array.daysOfWeek);

		setBackgroundColor(context.getResources().getColor(R.color.setback_table_valid));
		setTextSize(16);
		setGravity(Gravity.CENTER);
		setPadding(padding, padding, padding, padding);
		setOnClickListener(this);
		refreshText();
	}

	/** Format the text */
	private void refreshText() {
		final String text;

		// enabled starts false, so a newly built view shows no text even though day, hour and
		// minute already hold 0.
		if (!enabled) {
			text = "";
		} else {
			// Only hour and minute are set on today's calendar; the date part does not matter
			// because only the time portion is formatted.
			final Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);

			// Day values outside the daysOfWeek array, such as 7 or a negative number, show no day
			// name but still show the time.
			final String dayOfWeek = day >= 0 && day < dayNames.length ? dayNames[day] : "";

			text = String.format("%s %s", dayOfWeek, timeFormat.format(calendar.getTime()));
		}

		setText(text);
	}

	/**
	 * Set listener for time change
	 * 
	 * @param listener The listener to the onTimeChanged event
	 */
	public void setOnTimeChangedListener(final OnTimeChangedListener listener) {
		this.listener = listener;
	}

	/** Get total minutes */
	public int getTotalMinutes() {
		return totalMinutes;
	}

	/** Edit time for the setback */
	@Override
	public void onClick(final View v) {
		final SetbackTimeDialog dialog = new SetbackTimeDialog(getContext(), day, hour, minute,
				android.text.format.DateFormat.is24HourFormat(getContext()));
		dialog.setListener(this);
		dialog.show();
	}

	/** Set start minute for the setback */
	public void setTotalMinutes(final int startMinutes) {
		// Equal values return early with no text refresh and no callback, and since totalMinutes
		// starts at 0, setTotalMinutes(0) on a new view does nothing. Example: 1530 gives day 1530
		// / 1440 = 1, hour (1530 - 1440) / 60 = 1 and minute 90 - 60 = 30.
		if (totalMinutes != startMinutes) {
			totalMinutes = startMinutes;
			day = startMinutes / (24 * 60);
			hour = (startMinutes - (day * (24 * 60))) / 60;
			minute = (startMinutes - (day * (24 * 60))) - (hour * 60);
			refreshText();

			if (listener != null) {
				listener.onTimeChanged(this);
			}
		}
	}

	/** Edit time dialog return */
	@Override
	public void onSetbackSelected(final int day, final int hour, final int minute) {
		final int minutes = day * 24 * 60 + hour * 60 + minute;
		setTotalMinutes(minutes);
	}

	@Override
	public void onDismissed() {
		// Noop
	}

	public void setActive(final boolean active) {
		enabled = active;
		refreshText();
	}
}
