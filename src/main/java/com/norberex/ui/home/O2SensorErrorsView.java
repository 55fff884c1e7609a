/*
 * Shows a banner for a connected O2 sensor's errors or warnings, driven by events from a
 * BoilerController. The listener watches three data codes and calls updateView at most once per
 * batch, and setController moves that listener from one controller to the next. updateView hides
 * the banner unless there is a controller, a properties view and a connected sensor, and
 * O2SensorStatus reports at least one error or warning; errors take precedence over warnings for
 * the title, colour, icon and button text. The detail button sends a local broadcast for the O2
 * sensor screen.
 */
package com.norberex.ui.home;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.O2SensorStatus;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class O2SensorErrorsView extends LinearLayout
{
    private BoilerController controller;
    /**
     * Attached only to the controller that setController last set; the error and connection
     * callbacks do nothing.
     */
    private BoilerController.StateListener controllerListener = new BoilerController.StateListener()
    {
        @Override
        public void onEvents(int[] dataCodes)
        {
            // Collected across the whole batch, so several matching codes still lead to a single
            // updateView call.
            boolean updateView = false;

            // Data codes of the O2 sensor state
            for (int code : dataCodes)
            {
                switch (code)
                {
                    case 360:
                    case 364:
                    case 365:
                        updateView = true;
                }
            }

            if (updateView)
            {
                updateView();
            }
        }


        @Override
        public void onError(ErrorCode error)
        { }


        @Override
        public void onConnected()
        { }


        @Override
        public void onDisconnected()
        { }
    };
    /**
     * Kept for resolving colours with ContextCompat in updateView.
     */
    private Context context;
    private final TextView statusText;
    private final LinearLayout errorLayout;
    /**
     * A single params object is used for both the shown and the hidden state; its margins are
     * rewritten before each setLayoutParams call.
     */
    private final LayoutParams layoutParams;
    private final Button detailButton;


    /**
     * Constructor for the O2 sensor status view. If a O2 sensor is connected
     * to the device and it has error or warning messages then the error message
     * ui is displayed.
     */
    public O2SensorErrorsView(final Context context)
    {
        this(context, null);
    }


    /**
     * Constructor for the O2 sensor status view. If a O2 sensor is connected
     * to the device and it has error or warning messages then the error message
     * ui is displayed.
     */
    public O2SensorErrorsView(final Context context, final AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.context = context;
        inflate(context, R.layout.home_o2_sensor_errors, this);

        this.statusText = findViewById(R.id.status_textview);
        this.errorLayout = findViewById(R.id.home_o2_sensor_errors_layout);
        // Fills the parent's width and wraps its height; the margins are set later by updateView
        // and hideView.
        this.layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.detailButton = findViewById(R.id.o2_sensor_detail_button);
        this.detailButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Sent through LocalBroadcastManager, so it reaches only receivers registered in
                // this app's process, with O2_SENSOR set to 1.
                Intent intent = new Intent("com.norberex.serf.ui.ACTION_SHOW_O2_SENSOR_VIEW_SCREEN");
                intent.putExtra("O2_SENSOR", 1);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        // Runs before any controller is set, so the banner starts hidden.
        updateView();
    }


    /**
     * With a null controller the listener is only detached, and with refresh true the banner is
     * then hidden.
     */
    public void setController(BoilerController controller, boolean refresh)
    {
        final BoilerController prev = this.controller;
        if (prev != null)
        {
            prev.removeListener(this.controllerListener);
        }
        this.controller = controller;
        if (controller != null)
        {
            controller.addListener(this.controllerListener);
        }
        if (refresh)
        {
            updateView();
        }
    }


    /**
     * Updates the O2 sensor status text view.
     */
    private void updateView()
    {
        // Stops here when the inflated layout has no errors container, because hideView and the
        // code below dereference it.
        if (this.errorLayout == null)
        {
            return;
        }

        final BoilerController ctrl = this.controller;
        if (ctrl == null)
        {
            hideView();
            return;
        }

        // Get the boiler properties data from the controller
        Disposable dsp = ctrl.getView();
        if (dsp == null)
        {
            hideView();
            return;
        }

        AylaBoilerProperties oldAbp = (AylaBoilerProperties) dsp;
        // Sensor errors are only shown if a sensor is connected.
        Boolean isO2Connected = oldAbp.getO2SensorConnected();
        // A null connection flag counts as not connected, so an unknown state hides the banner.
        if (isO2Connected != null && isO2Connected)
        {
            String errorPriority1 = O2SensorStatus.getErrors(dsp);
            String errorPriority2 = O2SensorStatus.getWarnings(dsp);

            // getErrors and getWarnings must return non-null strings here, since isEmpty is called
            // on both directly.
            if (errorPriority1.isEmpty() &&
                errorPriority2.isEmpty())
            {
                hideView();
            }
            else
            {
                this.errorLayout.setVisibility(View.VISIBLE);
                // Gives the shown banner right and bottom margins of home_separator_padding;
                // hideView sets them back to zero.
                this.layoutParams.setMargins(0, 0, (int) getResources()
                        .getDimension(R.dimen.home_separator_padding), (int)
                        getResources().getDimension(R.dimen.home_separator_padding));
                this.errorLayout.setLayoutParams(this.layoutParams);
                // Errors win: the warning style is used only when the error string is empty, so
                // errors "" with a non-empty warning string gives the warning title, colour, icon
                // and button text.
                if (errorPriority1.isEmpty())
                {
                    // Priority 2 messages
                    this.statusText.setText(Strings.getString( R.string
                            .home_o2_sensor_warnings_title));
                    this.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.o2_warning_text));
                    this.detailButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_o2_warning_button, 0, 0, 0);
                    this.detailButton.setText(Strings.getString(R.string
                            .home_o2_sensor_warnings_button));
                }
                else
                {
                    // Priority 1 messages
                    this.statusText.setText(Strings.getString(R.string
                            .home_o2_sensor_errors_title));
                    this.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.o2_error_text));
                    this.detailButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_o2_error_button, 0, 0, 0);
                    this.detailButton.setText(Strings.getString(R.string.home_o2_sensor_errors_button));
                }
            }
        }
        else
        {
            // Sensor is not connected, hide the view
            hideView();
        }
    }


    /**
     * Hides the errors display.
     */
    private void hideView()
    {
        // GONE takes the banner out of layout, and the zeroed margins are applied with it.
        this.errorLayout.setVisibility(View.GONE);
        this.layoutParams.setMargins(0, 0, 0, 0);
        this.errorLayout.setLayoutParams(this.layoutParams);
    }
}
