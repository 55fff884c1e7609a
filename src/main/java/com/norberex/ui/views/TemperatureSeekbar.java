package com.norberex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.norberex.ui.TemperatureFormatter;
import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;

/**
 * The thumb holds display-unit values. Callers use device (Fahrenheit) values, which this class
 * converts as temperatures, or as temperature differences when the delta flag is set.
 */
public class TemperatureSeekbar extends RangedSeekbar {
	private boolean delta;
	
	public TemperatureSeekbar(Context context) {
		this(context, null);
	}
	
	/**
	 * min and max are device values. setDelta must be called before this, because values
	 * already set are not converted again.
	 */
	@Override
	public void setRange(int min, int max) {
		int minValue;
		int maxValue;
		if(delta) {
			minValue = LimitUtil.deltaToDisplay(min);
			maxValue = LimitUtil.deltaToDisplay(max);
		} else {
			minValue = LimitUtil.toDisplay(min);
			maxValue = LimitUtil.toDisplay(max);
		}

		slider.setRange(minValue, maxValue, null);
	}
	
	/**
	 * Returns the lower range bound as a device value.
	 */
	public int refreshText() {
		return (delta ? LimitUtil.deltaFromDisplay(slider.minValue) :
				LimitUtil.fromDisplay(slider.minValue));
	}
	
	public TemperatureSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TemperatureFormatter temps = Analytics.getInstance().getTemperatureFormatter();
		slider.setFormatter(temps);
	}

	@Override
	public Integer getValue() {
		return (delta ? LimitUtil.deltaFromDisplay(this.thumb.getValue()) :
			LimitUtil.fromDisplay(this.thumb.getValue()));
	}

	@Override
	public void setValue(int value) {
		if(delta) {
			this.thumb.setValue(LimitUtil.deltaToDisplay(value));
		} else {
			this.thumb.setValue(LimitUtil.toDisplay(value));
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

	public void setDelta(boolean delta) {
		this.delta = delta;
	}
}
