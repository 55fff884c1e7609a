/*
 * Describes a minimal model with the Herald source family, the Herald default ranges and the
 * legacy and simple code lookups. Its parameter list holds a single entry, ANTI_CYCLE_POWER, and
 * all data is static and shared by every instance.
 */
package com.norberex.boiler.config;

import app.limits.herald.HeraldRangeProvider;
import app.limits.RangeProvider;
import app.limits.source.Source;
import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.LegacyLockoutCodeLookup;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.fault.SimpleBlockingCodeLookup;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class UnknownSettings implements BoilerModel
{
    private static final Source page = Source.Herald;
    private static final String title = Strings.getString(R.string.hotwater_hw);

    /**
     * One entry only; the trailing comma is legal in a Java array initializer and adds no element.
     */
    private static final BoilerParameter[] parameters = new BoilerParameter[]
    {
        BoilerParameter.ANTI_CYCLE_POWER,
    };

    /**
     * HeraldRangeProvider with no overrides, so every setting gets the Herald defaults.
     */
    private static final RangeProvider ranges = new HeraldRangeProvider();

    @Override
    public RangeProvider getDisplayTypes() { return ranges; }

    @Override
    public LockoutCodeLookup getSettingsSource()
    {
        return new LegacyLockoutCodeLookup();
    }

    @Override
    public BoilerParameter[] getParameters() {
        return parameters;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Source getFamily() {
        return page;
    }

    @Override
    public BlockingCodeLookup getSettingsFactory() {
        return new SimpleBlockingCodeLookup();
    }

    @Override
    public String getName() { return "UNKNOWN"; }

    @Override
    public boolean isWaterHeater() {
        // Returns true, while ShieldSettings, which uses the same source family and lookups,
        // returns false.
        return true;
    }
}
