package com.norberex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.norberex.ui.TemperatureFormatter;
import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;

/**
 * The thumb holds raw values. This class converts them to and from Celsius or display units,
 * depending on the celsius flag.
 */
public class TemperatureSeekbar extends RangedSeekbar {
	private boolean celsius;
	
	public TemperatureSeekbar(Context context) {
		this(context, null);
	}
	
	/**
	 * min and max are in the current unit. setCelsius must be called before this, because values
	 * already set are not converted again.
	 */
	@Override
	public void setRange(int min, int max) {
		int minValue;
		int maxValue;
		if(celsius) {
			minValue = LimitUtil.celsiusToFahrenheit(min);
			maxValue = LimitUtil.celsiusToFahrenheit(max);
		} else {
			minValue = LimitUtil.fromDisplay(min);
			maxValue = LimitUtil.fromDisplay(max);
		}

		slider.setRange(minValue, maxValue, null);
	}
	
	/**
	 * Returns the lower range bound in the current unit.
	 */
	public int refreshText() {
		return (celsius ? LimitUtil.fahrenheitToCelsius(slider.minValue) :
				LimitUtil.toDisplay(slider.minValue));
	}
	
	public TemperatureSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TemperatureFormatter temps = Analytics.getInstance().getTemperatureFormatter();
		slider.setFormatter(temps);
	}

	@Override
	public Integer getValue() {
		return (celsius ? LimitUtil.fahrenheitToCelsius(this.thumb.getValue()) :
			LimitUtil.toDisplay(this.thumb.getValue()));
	}

	@Override
	public void setValue(int value) {
		if(celsius) {
			this.thumb.setValue(LimitUtil.celsiusToFahrenheit(value));
		} else {
			this.thumb.setValue(LimitUtil.fromDisplay(value));
		}
	}
	
	/**
	 * A non-null label is a format string that receives the unit symbol, for example "Setpoint
	 * (%s)".
	 */
	@Override
	public void setLabel(String label) {
		if(label == null) {
			super.setLabel(label);
		} else {
			super.setLabel(String.format(label, LimitUtil.getTemperatureUnit()));
		}
	}

	public void setCelsius(boolean celsius) {
		this.celsius = celsius;
	}
}
