/*
 * Home status panel for a blocked burner. It passes a null controller to the base view and
 * inflates its own layout. On each update it runs the base update and then fills the reason text
 * from the model's block reason and blocked code through StatusMessages. It leaves the status text
 * update empty.
 */
package com.norberex.ui.home;

import android.content.Context;
import android.widget.TextView;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.BlockReason;
import com.norberex.boiler.device.Disposable;
import com.norberex.ui.StatusMessages;
import com.norberex.serf.R;

public class BlockingStatusView extends HomeStatusView {

    private final TextView reasonText;

    public BlockingStatusView(Context context, Runnable waitPowerRunnable, SetbackListener listener) {
        super(context, null, waitPowerRunnable, listener);

        reasonText = this.findViewById(R.id.blockingReason);
    }

    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.home_status_blocking, this);
    }

    @Override
    public void update(Disposable model) {
        super.update(model);

        // With a null model the base update still runs, but the reason text keeps its previous
        // message.
        if(model == null)
            return;

        // Any Disposable that is not AylaBoilerProperties makes this cast throw
        // ClassCastException.
        AylaBoilerProperties boilerProperties = (AylaBoilerProperties) model;

        BlockReason blockedReason = boilerProperties.getBlockReason();
        Integer blockedCode = boilerProperties.getBlockedCode();

        reasonText.setText(StatusMessages.blockedMessage(blockedReason, blockedCode));
    }

    @Override
    protected void updateStatusText(Disposable model) {
    }
}
