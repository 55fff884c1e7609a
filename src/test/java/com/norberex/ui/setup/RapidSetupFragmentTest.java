/*
 * Tests of the rapid setup page, which combines the temperature unit, time zone, pump mode and an
 * outdoor reset graph. The unit switch rescales the graph and updates the shared Analytics unit.
 * The time zone goes straight to the cloud device rather than through the send, and the pump mode
 * goes out on send.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import android.widget.Spinner;

import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.serf.AppFlow;
import com.norberex.serf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shared.base.app.TemperatureUnit;
import shared.lib.util.device.Analytics;

@RunWith(RobolectricTestRunner.class)
public class RapidSetupFragmentTest {

    @Test
    public void setsUnitPumpModeAndTimeZone() {
        SetupFragment setup = SetupFlow.open("roPumpModeSystem", 1, "roOr1OutdoorHigh", 68);
        RapidSetupFragment page = SetupFlow.page(setup, RapidSetupFragment.class);
        OutdoorResetGraph graph = page.getView().findViewById(R.id.graph);
        assertEquals(68, graph.getXMaxValue().intValue());

        page.getView().findViewById(R.id.tempUnitC).performClick();
        assertEquals(TemperatureUnit.Celsius, Analytics.getInstance().getUnit());
        // The axis maximum is converted, not kept as a number: 68 °F becomes (68 − 32) × 5 / 9 =
        // 20 °C.
        assertEquals(20, graph.getXMaxValue().intValue());

        Spinner zones = page.getView().findViewById(R.id.timezone);
        for (int i = 0; i < zones.getCount(); i++) {
            // Spinner labels carry text before the zone id, so the match is on the suffix. The
            // loop does not stop, so the last matching entry is the one left selected.
            if (zones.getItemAtPosition(i).toString().endsWith(" Europe/Paris")) {
                zones.setSelection(i);
            }
        }
        AppFlow.idle();
        // The lambda cannot assign a local variable, so the fetched id is stored in a one-element
        // array, and the idle runs the asynchronous callback before the check.
        String[] zone = new String[1];
        StandInCloud.getDevice(AppFlow.DSN).fetchTimeZone(tz -> zone[0] = tz.tzId, null);
        AppFlow.idle();
        assertEquals("Europe/Paris", zone[0]);

        page.getView().findViewById(R.id.radio_pumpDemand_AlwaysOn).performClick();
        SetupFlow.send(setup);
        // Choosing the always-on pump demand radio must go out as 0 under key 140.
        assertEquals(0, SetupFlow.pushed().get(140).intValue());
    }

    @Test
    public void graphLeavesItsCurveUncovered() {
        SetupFragment setup = SetupFlow.open("roOr1OutdoorHigh", 68);
        // The plot is laid out and drawn by hand onto a 400 by 300 bitmap, so the last rectangle
        // drawn can be read back from the canvas shadow.
        View plot = SetupFlow.page(setup, RapidSetupFragment.class).getView().findViewById(R.id.plotArea);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        plot.layout(0, 0, 400, 300);
        plot.draw(canvas);
        // the out-of-range cover starts right of the plot: Rapid setup sets no upper limit
        assertTrue(shadowOf(canvas).getLastDrawnRect().left >= 400);
    }
}
