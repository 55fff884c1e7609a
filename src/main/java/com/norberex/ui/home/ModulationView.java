/*
 * Shows three cascade percentage bars for a boiler and redraws them when the attached controller
 * reports any of four data codes. setController moves the listener from the previous controller to
 * the new one, so only one controller feeds the view at a time. refresh reads the controller's
 * view as AylaBoilerProperties, puts two power fractions into the leader and lower bars, and gives
 * the upper bar null.
 */
package com.norberex.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.views.CascadePercentView;

public class ModulationView extends LinearLayout
{
    private final CascadePercentView cascadeLeaderView;
    private final CascadePercentView lowerModulationView;
    private final CascadePercentView upperModulationView;
    private BoilerController controller;
    /**
     * Registered only with the controller that setController last attached; only onEvents acts,
     * and errors and connection changes are ignored.
     */
    private BoilerController.StateListener controllerListener = new BoilerController.StateListener()
    {
        @Override
        public void onEvents(int[] dataCodes)
        {
            // Data codes that affect the modulation display
            for (int code : dataCodes)
            {
                // Each matching code triggers its own refresh, so a batch holding both 303 and 411
                // redraws twice.
                switch (code)
                {
                    case 303:
                    case 304:
                    case 411:
                    case 523:
                        refresh();
                        break;
                }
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


    public ModulationView(final Context context)
    {
        this(context, null);
    }


    public ModulationView(final Context context, final AttributeSet attributeSet)
    {
        super(context, attributeSet);
        inflate(getContext(), R.layout.home_modulation, this);
        this.cascadeLeaderView = findViewById(R.id.cascadeLeader);
        this.lowerModulationView = findViewById(R.id.lowerModulation);
        this.upperModulationView = findViewById(R.id.upperModulation);
    }


    /**
     * Removing the listener from the old controller keeps it from calling back into this view, and
     * a null controller just detaches. With refresh false the bars keep their old values until a
     * matching event arrives.
     */
    public void setController(BoilerController controller, boolean refresh)
    {
        BoilerController prev = this.controller;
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
            refresh();
        }
    }


    private void refresh()
    {
        // Read once into a local so the null check and the reads use the same controller; with no
        // controller the bars stay as they are.
        BoilerController c = this.controller;
        if (c != null) {
            Disposable s = c.getView();
            AylaBoilerProperties properties = (AylaBoilerProperties) s;
            this.cascadeLeaderView.setFraction(properties.getPowerMaster());
            this.lowerModulationView.setFraction(properties.getPowerMaster2());
            this.upperModulationView.setFraction((Float) null);
        }
    }
}
