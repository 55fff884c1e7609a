package com.norberex.ui.home;

import android.content.Context;
import android.view.View;

import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;

/**
 * Subclass of regular status view to show setback status.
 *
 */
public class HomeStatusSetbackView extends HomeStatusView {

	public HomeStatusSetbackView(Context ctx, Runnable power, SetbackListener listener) {
		// No connection, so demand and labels use the UNKNOWN boiler model.
		super(ctx, null, power, listener);
	}
	
	/**
	 * Called from the constructor so subclasses can inflate their own layout.
	 */
	@Override
	protected void inflateLayout(Context ctx) {
		View.inflate(ctx, R.layout.home_status_setback, this);
	}
	
	@Override
	protected void updateStatusText(Disposable view) {
	}
}
