package com.norberex.ui.home;

import android.content.Context;
import android.view.View;

import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;

/**
 * Status view using the {@code home_status_off} layout, without status text.
 */
public class HomeStatusOffView extends HomeStatusView {
	
	public HomeStatusOffView(Context ctx, Runnable power) {
		// No connection or listener, so skip and vacation taps write nothing and the boiler model
		// is UNKNOWN.
		super(ctx, null, power, null);
	}

	/**
	 * Called from the constructor so subclasses can inflate their own layout.
	 */
	@Override
	protected void inflateLayout(Context ctx) {
		View.inflate(ctx, R.layout.home_status_off, this);
	}
	
	@Override
	protected void updateStatusText(Disposable view) {
	}
	
}
