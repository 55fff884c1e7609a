package com.norberex.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norberex.boiler.device.BoilerController;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class LowInletStatusView extends HomeStatusView
{
	private final TextView blockingReasonView;

	public LowInletStatusView(Context context, final BoilerController device, final Runnable onPowerClick, SetbackListener listener)
	{
		super(context, device, onPowerClick, listener);
		blockingReasonView = findViewById(R.id.blockingReason);
		// The reason is read once, at construction. device must be non-null and its view an
		// AylaBoilerProperties, and later property changes do not update this text.
		AylaBoilerProperties p = (AylaBoilerProperties)device.getView();
		// Reasons are matched by their position in the blocked reason enum.
		switch (p.getBlockReason().ordinal())
		{
			// Only ordinals 18 and 14 have a message. Reordering the enum changes which reasons
			// show text.
			case 18:
				blockingReasonView.setText(Strings.getString(R.string.home_status_setpoint_met));
				break;
			case 14:
				blockingReasonView.setText(Strings.getString(R.string.home_status_cold_inlet_reason));
				break;
			default:
				// We are displaying a message, but the device isn't telling us the reason...
				blockingReasonView.setText("");
		}
	}
	@Override protected void inflateLayout(Context context)
	{
		View.inflate(context, R.layout.home_status_low_inlet, this);
	}

}
