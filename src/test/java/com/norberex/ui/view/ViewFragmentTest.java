/*
 * Checks the view tab: which drawer pages appear for the model given by roBoilerId, and how each
 * page turns raw property values into shown text and drawn rings. Some tests change StandInCloud
 * values and run AppFlow.refresh() to check that pages follow the boiler.
 */
package com.norberex.ui.view;

import static com.norberex.ui.view.ViewTab.drawn;
import static com.norberex.ui.view.ViewTab.page;
import static com.norberex.ui.view.ViewTab.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.aylanetworks.aylasdk.StandInCloud;
import com.github.anastr.speedviewlib.DeluxeSpeedView;
import com.norberex.serf.AppFlow;
import com.norberex.serf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The view tab's drawer and the pages that show the boiler's values. */
@RunWith(RobolectricTestRunner.class)
public class ViewFragmentTest {

    @Test
    public void drawerListsThePagesTheModelSupports() {
        // the Crest with an O2 kit (AppFlow.BASE) has every page; a Shield water heater only the common
        // ones, its first page named for a water heater
        assertEquals(Arrays.asList("Boiler", "Modulation", "O2 sensor", "Pumps", "Cascade", "BMS", "Graph",
                "History", "Service notes"), ViewTab.drawer(ViewTab.open()));
        // Only roBoilerId changes here, and with it the page list and the first page's name.
        assertEquals(Arrays.asList("Water heater", "Modulation", "Graph", "History", "Service notes"),
                ViewTab.drawer(ViewTab.open("roBoilerId", "S1T 272A2938")));
    }

    @Test
    public void boilerPageShowsTheSensorsAndFollowsTheBoiler() {
        ViewFragment tab = ViewTab.open("roSensorOutletTemp", 162, "roSensorInletTemp", 141,
                "roFanSpeed", 3300, "roPumpStatusSystem", 1000, "roPumpStatusDhw", 0);
        View page = page(tab, BoilerViewFragment.class);
        assertEquals("162", value(page, "Outlet temperature"));
        // Delta T is outlet minus inlet: 162 − 141 = 21.
        assertEquals("21", value(page, "Delta T"));
        assertEquals("3300 RPM", value(page, "Fan speed"));
        // Pump status 1000 shows On, and 0 shows Off.
        assertEquals("On", value(page, "System pump"));
        assertEquals("Off", value(page, "HW pump"));

        // After the change and refresh, Delta T becomes 170 − 141 = 29, recomputed against the
        // unchanged inlet value.
        StandInCloud.setValue(AppFlow.DSN, "roSensorOutletTemp", 170);
        StandInCloud.setValue(AppFlow.DSN, "roPumpStatusDhw", 1000);
        AppFlow.refresh();
        assertEquals("170", value(page, "Outlet temperature"));
        assertEquals("29", value(page, "Delta T"));
        assertEquals("On", value(page, "HW pump"));
    }

    @Test
    public void modulationPageShowsPowerFanAndFlame() {
        View page = page(ViewTab.open("roPowerMaster", 420, "roFanSpeed", 3300, "roSensorFlameCurrent", 2540),
                ModulationFragment.class);
        // roPowerMaster is in tenths of a percent, so 420 draws 42%.
        assertEquals(Arrays.asList("42%"), drawn(page.findViewById(R.id.totalModulation)));
        assertEquals("3300", value(page, "Fan speed"));
        // Flame current 2540 divided by 1000 shows as 2.5 with one decimal.
        assertEquals("2.5 µA", value(page, "Flame current 1"));
    }

    @Test
    public void dualBurnerLowerRingFollowsTheBoiler() {
        // roPowerMaster2 drives the lower ring the same way: 350 draws 35%, then 500 draws 50%.
        View page = page(ViewTab.open("roBoilerId", "SIT FPBA2000", "roPowerMaster2", 350),
                ModulationFragment.class);
        assertEquals(Arrays.asList("35%"), drawn(page.findViewById(R.id.lowerModulation)));
        StandInCloud.setValue(AppFlow.DSN, "roPowerMaster2", 500);
        AppFlow.refresh();
        assertEquals(Arrays.asList("50%"), drawn(page.findViewById(R.id.lowerModulation)));
    }

    @Test
    public void o2SensorPageShowsTheReadingOnTheGauge() {
        View page = page(ViewTab.open("roO2SensorConnected", true, "roO2SensorStatus", 1,
                "roO2ConcentrationCorrected", 45, "roO2ConcentrationUncorrected", 48,
                "roO2SensorAcResistance", 2850, "roPersonalityPlugStored", 0), O2SensorFragment.class);
        AppFlow.refresh(); // the needle's animation
        assertEquals(43.8f, ((DeluxeSpeedView) page.findViewById(R.id.wet_o2_gauge)).getSpeed(), 0.1f);
        // Concentrations are in tenths of a percent: 45 shows 4.5 %, and 48 shows 4.8 %.
        assertEquals("4.5 %", value(page, "Corrected O2 concentration"));
        assertEquals("4.8 %", value(page, "Uncorrected O2 concentration"));
        // AC resistance is in hundredths: 2850 shows 28.5 Ω.
        assertEquals("28.5 Ω", value(page, "AC resistance"));
        // natural gas (personality plug 0): dry readings from the wet O2
        assertEquals("5.3 %", value(page, "Dry O2"));
        assertEquals("8.9 %", value(page, "Dry CO2"));
        assertEquals("1.30", value(page, "Lambda"));
    }

    @Test
    public void pumpsPageShowsModesAndStates() {
        View page = page(ViewTab.open("roPumpModeSystem", 1, "roPumpModeDhwSystem", 1, "roPumpModeDhw", 0,
                "roPumpStatusBoiler", 1000, "roPumpStatusSystem", 0), PumpViewFragment.class);
        assertEquals("Call for Heat", value(page, "System pump mode"));
        // Each mode property maps its number to a label: 1 gives call for heat on both system
        // modes, and 0 gives Normal for HW.
        assertEquals("Call for heat", value(page, "System pump mode during HW"));
        assertEquals("Normal", value(page, "HW mode"));
        assertEquals("On", value(page, "Boiler pump"));
        assertEquals("Off", value(page, "System pump"));
    }

    @Test
    public void cascadePageShowsLeaderMembersAndTotal() {
        // a condensing 750 MBH leader at 60 % and a present 500 MBH member at 50 %
        View page = page(ViewTab.open("roCascadeSizeSelf", 0x8000 | 750, "roPowerMaster", 600,
                "roCascadeSizeSlv1", 0x8000 | 500, "roCascadeSlavePresent", 1, "roCascadePowerSlv1", 500,
                "roCascadeSetpoint", 170), CascadeFragment.class);
        // Both sizes carry the 0x8000 bit, and only the low bits show as MBH, so 0x8000 | 750
        // shows 750.
        assertEquals("750 MBH", value(page, "Leader"));
        assertEquals("500 MBH", value(page, "Member 1"));
        // Total adds the leader and member sizes: 750 + 500 = 1250.
        assertEquals("1250 MBH", value(page, "Total"));
        assertEquals("170 °F", value(page, "System target temperature"));
        // The member's ring sits in the parent of its label; roCascadePowerSlv1 of 500 draws 50%.
        View member = (View) ViewTab.find(page, "Member 1").getParent();
        assertEquals(Arrays.asList("50%"), drawn(member.findViewById(R.id.cascade)));
    }

    @Test
    public void bmsBasPageShowsTheSettings() {
        View page = page(ViewTab.open("roBmsEnable", true, "roBmsMode", 0, "roBmsLowSetpoint", 70,
                "roBmsHighSetpoint", 180, "roBmsLowPower", 200, "roBmsLowVoltage", 200, "roBasType", 1, "roBasAddress", 7,
                "roBasSpeed", 19200, "roBasParity", 0), BmsBasFragment.class);
        assertEquals("Enabled", value(page, "BMS enabled"));
        assertEquals("Setpoint", value(page, "BMS mode"));
        assertEquals("70 °F", value(page, "BMS low setpoint"));
        assertEquals("180 °F", value(page, "BMS high setpoint"));
        // Low power is in tenths of a percent, so 200 shows as 20 %.
        assertEquals("20 %", value(page, "BMS low power"));
        assertEquals("2.00V", value(page, "BMS low voltage")); // centivolts
        assertEquals("MODBUS", value(page, "BAS protocol"));
        assertEquals("7", value(page, "BAS address"));
        assertEquals("19200", value(page, "BAS baud rate"));
        assertEquals("NONE", value(page, "BAS parity"));
    }
}
