package com.norberex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.norberex.ui.ValueFormatter;

import java.util.Locale;

/**
 * Custom seekbar for values given in milliseconds. The slider itself
 * works in whole seconds, so sub-second parts are dropped, and the
 * value is displayed as minutes and seconds.
 */
public class SecondsSeekbar extends RangedSeekbar
{
	
	/**
	 * Shows seconds as m:ss, e.g. 125 becomes "2:05".
	 */
	private static ValueFormatter formatter = new ValueFormatter()
	{

		@Override
		public String formatValue(Number value)
		{
			if (value == null)
				throw new IllegalArgumentException("value cannot be null");
			
			Integer minutes = value.intValue() / 60;
			Integer seconds = value.intValue() % 60;
			
			return String.format(Locale.US, "%d:%02d", minutes, seconds);
		}
		
		@Override
		public String formatWithUnit(Number value)
		{
			return formatValue(value);
		}
	};
	
	public SecondsSeekbar(Context context)
	{
		this(context, null);
	}
	
	public SecondsSeekbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		slider.setFormatter(formatter);
		slider.step = 1;
		// The m:ss text would not parse as an integer in afterTextChanged, so typing is turned
		// off.
		input.setEnabled(false);
		input.setFocusable(false);
	}
	
	@Override
	public void setRange(int min, int max) {
		// Milliseconds become whole seconds, truncating: 90500 gives 90.
		super.setRange(min / 1000, max / 1000);
	}
	
	public int getMaxValue() {
		// Back in milliseconds, so a max set as 90500 reads 90000.
		return slider.maxValue * 1000;
	}
	
	@Override
	public void setValue(int value) {
		super.setValue(value / 1000);
	}
	
	/**
	 * ValueListeners still receive seconds, since they read the thumb directly.
	 */
	@Override
	public Integer getValue() { return super.getValue() * 1000; }
	
}
