/*
 * Seekbar whose slider positions are ten-second steps shown as minutes and seconds, while callers
 * pass and receive values scaled by 10000 per position; the text input is disabled, so only the
 * slider edits it.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.norberex.ui.ValueFormatter;

import java.util.Locale;

public class DecaSecondsSeekbar extends RangedSeekbar {
	/** Value formatter */
	private static ValueFormatter valueFormatter = new ValueFormatter() {
		@Override
		public String formatWithUnit(final Number value) {
			return formatValue(value);
		}

		@Override
		public String formatValue(final Number value) {
			if (value == null) {
				throw new IllegalArgumentException("value cannot be null");
			}
			// Six positions make a minute: 13 gives 13 / 6 = 2 minutes and (13 - 12) * 10 = 10
			// seconds, shown as 2:10.
			final int minutes = value.intValue() / 6;
			final int seconds = (value.intValue() - minutes * 6) * 10;
			return String.format(Locale.US, "%d:%02d", minutes, seconds);
		}
	};

	public DecaSecondsSeekbar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		slider.setFormatter(valueFormatter);
		slider.step = 1;
		input.setEnabled(false);
		input.setFocusable(false);
	}

	@Override
	public void setRange(final int min, final int max) {
		final int m = min / 10000;
		final int M = max / 10000;
		slider.setRange(m, M, null);
	}

	@Override
	public void setValue(final int value) {
		// Integer division drops remainders, so setValue(25000) lands on position 2 and getValue
		// then returns 20000.
		thumb.setValue(value / 10000);
	}

	@Override
	public Integer getValue() {
		return thumb.getValue().intValue() * 10000;
	}
}
