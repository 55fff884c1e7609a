package com.norberex.ui.home;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;

import java.util.Calendar;

/**
 * Base class for the different styles of status layout.
 *
 */
public abstract class HomeStatusBase extends LinearLayout {

	public HomeStatusBase(Context context) {
		super(context, null);
	}

	/**
	 * Update UI elements to reflect new device state.
	 * 
	 * @param view The boiler properties, could be null.
	 */
	protected abstract void update(Disposable view);
	
	/**
	 * Set visibility of Last Update view.
	 */
	public abstract void setLastUpdateVisible(boolean visible);
	
	/**
	 * Set visibility of the power button.
	 */
	public abstract void setPowerVisible(boolean visible);
	
	/**
	 * Set visibility of Vacation Mode button.
	 */
	public abstract void setVacationModeVisible(boolean visible);
	
	/**
	 * Set visibility of (Space) Heating Setback.
	 */
	public abstract void setShSetbackVisible(boolean visible);
	
	/**
	 * Set visibility of Hot Water Setback.
	 */
	public abstract void setDhwSetbackVisible(boolean visible);
	
	/**
	 * Set visibility of {@code Skip} buttons.
	 */
	public abstract void setSkipVisible(boolean visible);

	/**
	 * Used to implement the "last update" text view.
	 */
	protected void showLastUpdate(Disposable view, TextView lastUpdateView) {
		// Layouts without a last-update view skip this; otherwise view must be an
		// AylaBoilerProperties.
		if (lastUpdateView == null)
			return;
		
		Calendar lastUpdate = ((AylaBoilerProperties)view).getLastUpdated();

		// No timestamp clears the text.
		if (lastUpdate == null)
			lastUpdateView.setText(null);
		else {
			// if the last update appears to be in the future, then
			// use the current time instead
			Calendar now = Calendar.getInstance();
			
			// A timestamp ahead of this device's clock is treated as now, so the text never reads
			// as a time in the future.
			if (lastUpdate.compareTo(now) > 0) 
				lastUpdate = Calendar.getInstance();
			
			CharSequence relativeTimeStr = 
					DateUtils.getRelativeTimeSpanString(lastUpdate.getTimeInMillis());
			
			// Prefix and relative span, e.g. the prefix followed by "5 minutes ago".
			lastUpdateView.setText(getContext().getString(R.string.lastUpdatePrefix) + " "
					+ relativeTimeStr);
		}
	}
	
}
