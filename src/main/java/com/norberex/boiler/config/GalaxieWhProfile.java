/*
 * Describes one boiler model as a set of static values: the Page source family, a localized title,
 * an ordered array of BoilerParameter entries, and a range provider that changes three setting ids
 * and defers all others to PageRangeProvider. The getters return the static title, array and range
 * provider, which every instance shares. The two code lookups are built anew on each call. It is
 * the only profile here whose isWaterHeater answers true.
 */
package com.norberex.boiler.config;

import app.limits.RangeProvider;
import app.limits.page.PageRangeProvider;
import app.limits.source.Source;
import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.GalaxieFaultMapper;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.fault.StandardBlockingCodeLookup;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class GalaxieWhProfile implements BoilerModel {

    private final static Source pageType = Source.Page;

    /**
     * Resolved once when the class is initialized, so the text stays fixed from then on. An
     * exception thrown by Strings here would surface as a class initialization error on first use.
     */
    private final static String title = Strings.getString(R.string.hotwater_hw);

    private final static BoilerParameter parameters[] = {

            BoilerParameter.RATE_OUT,
            BoilerParameter.GAS_PRESSURE_SWITCH,
            BoilerParameter.AIR_PRESSURE_SWITCH,
            BoilerParameter.FLOW_SWITCH_AS_LOW_WATER_CUTOFF,
            BoilerParameter.WATER_HEATER_PANE,

            BoilerParameter.LOUVER_RELAY_SWITCH,
            BoilerParameter.BLOCKED_DRAIN_SWITCH,
            BoilerParameter.DHW_SYSTEM_PUMP_MODE,

            BoilerParameter.CASCADES,
            BoilerParameter.CASCADE_TOTAL,
            BoilerParameter.CASCADE_MAX_NON_COND_SETPOINT,
            BoilerParameter.BMS_BAS,
            BoilerParameter.TANK_STAT_PANE,
            BoilerParameter.WATER_HEATER_HISTORY,

            BoilerParameter.DHW_TANK_OFFSET_DIFF,
            BoilerParameter.RAPID_SETUP,
            BoilerParameter.ADVANCED_SETUP,

            BoilerParameter.DYNAMIC_FROST_HYS,
            BoilerParameter.DHW_PUMP_SETUP,
            BoilerParameter.DYNAMIC_DHW_MAX_FAN_SPEED_LIMITS,
            BoilerParameter.DHW_PUMP_ANTI_SEIZE,
            BoilerParameter.DYNAMIC_DHW_PUMP_DELAY_MIN,
            BoilerParameter.OUTDOOR_RESET_BOOST,

            BoilerParameter.CASCADE_BLOCK_TIME,
            BoilerParameter.CASCADE_REDUNDANT_LEADER,
            BoilerParameter.CASCADE_MAX_NON_COND_SETPOINT_EDITABLE,
            BoilerParameter.CASCADE_NUM_PUMPS,
            BoilerParameter.CASCADE_MAX_COND_SETPOINT,

            BoilerParameter.RAMP_DELAY,

            BoilerParameter.DHW_SETBACK
    };

    /**
     * A single Limits object is shared by every GalaxieWhProfile instance. Limits declares no
     * fields of its own.
     */
    private final static RangeProvider limits = new Limits();

    @Override
    public RangeProvider getDisplayTypes() {
        return limits;
    }

    @Override
    public LockoutCodeLookup getSettingsSource() {
        return new GalaxieFaultMapper();
    }

    @Override
    public BoilerParameter[] getParameters() {
        // Returns the static array itself, not a copy, so a caller that writes into it changes the
        // list for every caller.
        return parameters;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Source getFamily() {
        return pageType;
    }

    @Override
    public BlockingCodeLookup getSettingsFactory() {
        // A new StandardBlockingCodeLookup on each call, so callers never share one through this
        // method.
        return new StandardBlockingCodeLookup();
    }

    @Override
    public String getName() { return "GALAXIE-WH"; }

    @Override
    public boolean isWaterHeater() {
        return true;
    }

    // ============================================================= LIMITS

    private static class Limits extends PageRangeProvider {

        /**
         * Setting 0x90 maps to Range(0, 9), 0x1F to Range(32, 205) and 0x25 to Range(32, 210). Any
         * other id, for example 0x20, takes the default branch and gets PageRangeProvider's
         * answer.
         */
        @Override
        public RangeProvider.Range getRangeForSetting(final int setting) {

            switch ( setting ){
                case 0x90:  { return new Range(0, 9); }
                case 0x1F:  { return new Range(32, 205); }
                case 0x25:  { return new Range(32, 210); }
                default:    { return super.getRangeForSetting(setting); }
            }
        }
    }
}
