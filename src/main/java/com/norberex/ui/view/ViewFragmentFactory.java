/*
 * Builds the ordered list of view screens for a boiler model. Two screens at the start and three
 * at the end appear for every model, and four in between are added only when the model supports
 * the matching parameter.
 */
package com.norberex.ui.view;

import java.util.ArrayList;

import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;

/**
 * Class to generate the correct set of fragments according to the current boiler model's capabilities
 */
public class ViewFragmentFactory
{
    /**
     * Queried directly by createFragments, so it must not be null.
     */
    private BoilerModel capabilities;

    public ViewFragmentFactory(BoilerModel capabilities)
    {
        this.capabilities = capabilities;
    }

    /**
     * The array order is the order screens are added: with no optional parameter supported it
     * holds five fragments, and with all four it holds nine.
     */
    public BaseViewFragment[] createFragments()
    {
        ArrayList<BaseViewFragment> fragments = new ArrayList<BaseViewFragment>();
        fragments.add(new BoilerViewFragment());
        fragments.add(new ModulationFragment());

        if (capabilities.supports(BoilerParameter.O2_KIT))
            fragments.add(new O2SensorFragment());

        if (capabilities.supports(BoilerParameter.PUMP_VIEW))
            fragments.add(new PumpViewFragment());

        if (capabilities.supports(BoilerParameter.CASCADES))
            fragments.add(new CascadeFragment());

        if (capabilities.supports(BoilerParameter.BMS_BAS))
            fragments.add(new BmsBasFragment());

        fragments.add(new ViewGraphFragment());
        fragments.add(new HistoryFragment());
        fragments.add(new ServiceNotesFragment());

        return fragments.toArray(new BaseViewFragment[0]);
    }
}
