/*
 * Text view that shows an hour and minute in the device's time format and opens a time picker with
 * 15-minute steps when tapped. A chosen time flows back through setTime, which redraws and
 * notifies the change listener only when the time differs. The text stays empty until
 * setHasTime(true) is called.
 */
package com.norberex.ui.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatTextView;

import com.norberex.serf.R;
import com.norberex.ui.IntervalTimePickerDialog;
import shared.lib.util.device.Analytics;

import java.text.DateFormat;
import java.util.Calendar;

public class TimeView extends AppCompatTextView implements View.OnClickListener {
	public interface TimeChangeListener {
		void onTimeChanged(TimeView view);
	}
	
	private int hour;
	private int minute;
	private boolean hasTime;
	private final DateFormat timeFormat;
	private long lastClickMillis;
	
	private TimeChangeListener changeListener;
	
	public TimeView(Context context) {
		this(context, null);
	}
	
	private void updateText() {
		if(!hasTime) {
			setText("");
		} else {
			// Only the hour and minute of today's date matter here; for example, 14 and 30 show as
			// 14:30 or 2:30 PM, depending on the device's 12/24-hour setting.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			setText(timeFormat.format(calendar.getTime()));
		}
	}
	
	public void setChangeListener(TimeChangeListener changeListener) {
		this.changeListener = changeListener;
	}
	
	public int getHour() {
		return hour;
	}
	
	public int getMinute() {
		return minute;
	}
	
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			setTime(hourOfDay, minute);
		}
	};
	
	@Override
	public void onClick(View v) {
		// prevent double click
		long millis = System.currentTimeMillis();
		// Taps within 250 ms of the last accepted tap are ignored. Math.abs keeps a clock that
		// moved backwards from blocking taps.
		long diff = Math.abs(millis - lastClickMillis);
		if(diff < 250) {
			return;
		}
		lastClickMillis = millis;
		
		IntervalTimePickerDialog timePicker = new IntervalTimePickerDialog(
				getContext(), timeSetListener, hour, minute, 
				android.text.format.DateFormat.is24HourFormat(getContext()));
		
		// If the dialog rejects the interval, the error is only logged and the picker still opens.
		try {
			timePicker.setMinuteInterval(15);
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
		
        timePicker.show();
	}

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Padding is 5dp on every side. The updateText call at the end leaves the text empty,
		// because hasTime starts false.
		int pixels = (int)Analytics.dpToPx(5f);
		this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		setBackgroundColor(context.getResources().getColor(R.color.setback_table_valid));
		setTextSize(16f);
		setGravity(Gravity.CENTER);
		setPadding(pixels, pixels, pixels, pixels);
		setOnClickListener(this);
		
		updateText();
	}
	
	/**
	 * Does not set hasTime, so a new time stays hidden until setHasTime(true) is called.
	 */
	public void setTime(int hour, int minute) {
		if(this.hour != hour || this.minute != minute) {
			this.hour = hour;
			this.minute = minute;
			updateText();
			
			if(changeListener != null) {
				changeListener.onTimeChanged(this);
			}
		}
	}
	
	public void setHasTime(boolean hasTime) {
		this.hasTime = hasTime;
		updateText();
	}
}
