/*
 * Home status panel for the fan-retry block reason. It inflates its own layout and writes a fixed
 * fan-retry message into the reason text once, at construction. It passes the boiler controller
 * through to the base view.
 */
package com.norberex.ui.home;

import android.content.Context;
import android.widget.TextView;

import com.norberex.boiler.device.BoilerController;
import com.norberex.serf.R;

public class FanRetryStatusView extends HomeStatusView {

    private final TextView reasonText;

    public FanRetryStatusView(Context context, BoilerController boilerConnection, Runnable waitPowerRunnable, SetbackListener listener) {
        super(context, boilerConnection, waitPowerRunnable, listener);

        // The reason text is read from the inflated layout only after super returns, and its
        // message is set only here.
        reasonText = this.findViewById(R.id.blockingReason);
        reasonText.setText(R.string.blocked_fan_retry);
    }

    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.home_status_fan_retry, this);
    }
}
