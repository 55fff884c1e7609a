/*
 * Status panel for the logged-out state. It only inflates its layout, and update and every
 * visibility setter do nothing, so the view always shows the layout's fixed content.
 */
package com.norberex.ui.home;

import android.content.Context;

import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;

public class LoggedOutStatusView extends HomeStatusBase
{
	public LoggedOutStatusView(Context context)
	{
		super(context);
		inflate(context, R.layout.home_status_logged_out, this);

	}

	@Override
	protected void update(Disposable disposable)
	{
	}
	@Override public void setDhwSetbackVisible(boolean visible)
	{}
	@Override public void setShSetbackVisible(boolean visible)
	{}
	@Override public void setSkipVisible(boolean visible)
	{}
	@Override public void setVacationModeVisible(boolean visible)
	{}
	@Override public void setLastUpdateVisible(boolean visible)
	{}
	@Override public void setPowerVisible(boolean visible)
	{}
}
