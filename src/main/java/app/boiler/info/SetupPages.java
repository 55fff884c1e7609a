/*
 * Builds the ordered list of setup pages for one boiler model by asking the model about each
 * optional parameter, then appending a fixed tail of pages. The activity is kept only so the
 * service page's callback has something to start device selection from. Every call to getPages
 * creates new fragment instances.
 */
package app.boiler.info;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.activities.MainActivity;
import com.norberex.serf.activities.SelectDeviceActivity;
import com.norberex.ui.setup.AdvancedSetupFragment;
import com.norberex.ui.setup.BaseSetupFragment;
import com.norberex.ui.setup.BmsSetupFragment;
import com.norberex.ui.setup.CascadeSetupFragment;
import com.norberex.ui.setup.HwPumpSetupFragment;
import com.norberex.ui.setup.HwSetupFragment;
import com.norberex.ui.setup.InstallationInfoFragment;
import com.norberex.ui.setup.OutdoorResetSetupFragment;
import com.norberex.ui.setup.RampDelaySetupFragment;
import com.norberex.ui.setup.RapidSetupFragment;
import com.norberex.ui.setup.ServiceSetupFragment;
import com.norberex.ui.setup.SetpointsFragment;
import com.norberex.ui.setup.SetupPumpFragment;
import com.norberex.ui.setup.SetupStep;
import com.norberex.ui.setup.y.DhwSetbackFragment;
import com.norberex.ui.setup.y.SetbackShLegacyFragment;

/**
 * The setup pages the current boiler model supports, the setup counterpart of
 * ViewFragmentFactory. Setpoints, installation info and service are always included; the others
 * only when the model supports their parameter. The array keeps the order in which pages are added.
 */
public class SetupPages implements SetupStep
{
    private final Activity activity;
    private final BoilerModel model;

    public SetupPages(Activity activity, BoilerModel model)
    {
        this.activity = activity;
        this.model = model;
    }

    /**
     * The order of the checks below is the page order. For example, a model that supports only
     * RAPID_SETUP and PUMP_SETUP gets Rapid, Setpoints, SetupPump, InstallationInfo and Service,
     * in that order.
     */
    public BaseSetupFragment[] getPages()
    {
        ArrayList<BaseSetupFragment> pages = new ArrayList<BaseSetupFragment>();

        // When rapid setup is supported, it is the only page that can come before setpoints.
        if (model.supports(BoilerParameter.RAPID_SETUP))
            pages.add(new RapidSetupFragment());

        pages.add(new SetpointsFragment());

        if (model.supports(BoilerParameter.SH_SETBACK))
            pages.add(new SetbackShLegacyFragment());

        if (model.supports(BoilerParameter.DHW_SETUP))
            pages.add(new HwSetupFragment());

        if (model.supports(BoilerParameter.DHW_SETBACK))
            pages.add(new DhwSetbackFragment());

        if (model.supports(BoilerParameter.DHW_PUMP_SETUP))
            pages.add(new HwPumpSetupFragment());

        if (model.supports(BoilerParameter.PUMP_SETUP))
            pages.add(new SetupPumpFragment());

        if (model.supports(BoilerParameter.OUTDOOR_RESET))
            pages.add(new OutdoorResetSetupFragment());

        if (model.supports(BoilerParameter.CASCADES))
            pages.add(new CascadeSetupFragment());

        if (model.supports(BoilerParameter.BMS_BAS))
            pages.add(new BmsSetupFragment());

        if (model.supports(BoilerParameter.RAMP_DELAY))
            pages.add(new RampDelaySetupFragment());

        if (model.supports(BoilerParameter.ADVANCED_SETUP))
            pages.add(new AdvancedSetupFragment());

        // Installation info and the service page are always the last two pages, whatever the model
        // supports.
        pages.add(new InstallationInfoFragment());

        // After the user unlinks the device (or their own share), the session ends and device
        // selection starts as a new task, as at the bottom of MainActivity's back stack.
        pages.add(ServiceSetupFragment.newInstance(new Runnable()
        {
            @Override
            public void run()
            {
                MainActivity.clearSession();
                Intent i = new Intent(activity, SelectDeviceActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity of the current task
                // before SelectDeviceActivity starts, so the back key cannot return to the screens
                // of the unlinked device.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(i);
            }
        }));

        // The zero-length array only gives toArray the element type. The list is copied into a new
        // array of the right size.
        return pages.toArray(new BaseSetupFragment[0]);
    }
}
