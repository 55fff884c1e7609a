/*
 * Checks how BoilerController.matchBoilerType turns a boiler id string and a water-heater flag
 * into a BoilerModel. It also checks that each model carries its own supported parameters, setting
 * ranges and time scaling. match always passes false as the third argument, so only the id and the
 * flag vary.
 */
package com.norberex.boiler.N.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norberex.boiler.device.BoilerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.limits.RangeProvider.Range;

@RunWith(RobolectricTestRunner.class)
public class BoilerModelTest {

    private static BoilerModel match(String boilerId, boolean waterHeater) {
        return BoilerController.matchBoilerType(boilerId, waterHeater, false);
    }

    @Test
    public void boilerIdPicksItsModel() {
        assertEquals(BoilerModel.CREST_SINGLE_BURNER_JOSHUA, match("SIT FPJA1250", false));
        assertEquals(BoilerModel.CREST_DUAL_BURNER, match("SIT FPBA0001", false));
        assertEquals(BoilerModel.CREST_DUAL_BURNER_B2, match("SIT FPBA0001B2", false));
        assertEquals(BoilerModel.KNIGHT, match("SIT 172A2938", false));
        // Only the second character differs from the KNIGHT id, yet it selects ARMOR.
        assertEquals(BoilerModel.ARMOR, match("S1T 172A2938", false));
        assertEquals(BoilerModel.POWER_FIN_D2, match("SIT FPDA1D3", false));
        // The same id gives a different model when the water-heater flag is set.
        assertEquals(BoilerModel.POWER_FIN_WATER_HEATER, match("SIT FPDA1D3", true));
        assertEquals(BoilerModel.UNKNOWN, match("XYZ 1", false));
        // A null or unrecognised id gives UNKNOWN rather than throwing.
        assertEquals(BoilerModel.UNKNOWN, match(null, false));
    }

    @Test
    public void eachModelHasItsOwnParametersLimitsAndScaling() {
        assertTrue(BoilerModel.CREST_SINGLE_BURNER_JOSHUA.supports(BoilerParameter.O2_KIT));
        assertFalse(BoilerModel.CREST_DUAL_BURNER_B2.supports(BoilerParameter.O2_KIT));
        assertTrue(BoilerModel.KNIGHT.supports(BoilerParameter.SH2_SETPOINT));
        assertFalse(BoilerModel.CREST_SINGLE_BURNER_JOSHUA.supports(BoilerParameter.SH2_SETPOINT));
        assertTrue(BoilerModel.ARMOR.supports(BoilerParameter.WATER_HEATER_PANE));
        assertFalse(BoilerModel.UNKNOWN.supports(BoilerParameter.CASCADES));

        // setting 34: the single-burner Crest table stops at 120, the other Page boilers at 185,
        // the Herald boilers span 60..190
        Range single = BoilerModel.CREST_SINGLE_BURNER_JOSHUA.getDefaults().getRangeForSetting(34);
        Range dual = BoilerModel.CREST_DUAL_BURNER_B2.getDefaults().getRangeForSetting(34);
        Range herald = BoilerModel.KNIGHT.getDefaults().getRangeForSetting(34);
        // The bounds are inclusive: 120 is in range and 121 is not.
        assertTrue(single.contains(120) && !single.contains(121));
        assertTrue(dual.contains(185) && !dual.contains(186));
        // For KNIGHT this covers the top at 190 and the value 59, just below the floor of 60.
        assertTrue(herald.contains(190) && !herald.contains(59));

        // times read from the boiler: Page ones count minutes (x60000 ms), Herald ones tenths of a second
        assertEquals(300000, (int) BoilerModel.CREST_SINGLE_BURNER_JOSHUA.getParameterType().scaleDown(5));
        // 5 tenths × 100 ms gives 500 ms.
        assertEquals(500, (int) BoilerModel.KNIGHT.getParameterType().scaleDown(5));
    }
}
