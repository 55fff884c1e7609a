package com.norberex.ui.view;

import static com.norberex.ui.view.ViewTab.bytes;
import static com.norberex.ui.view.ViewTab.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.serf.AppFlow;
import com.norberex.serf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The graph page: the boiler's average history, drawn for the series the user chooses. */
@RunWith(RobolectricTestRunner.class)
public class ViewGraphFragmentTest {

    /** Two days of averages (key byte, value): 6 = HW temperature, 3 = inlet, 11 = modulation, 16 = ignitions. */
    private static ViewFragment averages() {
        ViewFragment tab = ViewTab.open("roHistoryAverage", "");
        // Each record is an int (1000 here) followed by four pairs of a key byte and a short
        // value: 4 + 4 × (1 + 2) = 16 bytes before Base64.
        StandInCloud.setValue(AppFlow.DSN, "roHistoryAverage", bytes(1000, (byte) 6, (short) 140,
                (byte) 3, (short) 130, (byte) 11, (short) 40, (byte) 16, (short) 5));
        // The same four keys again with new values, so every series has two points to draw.
        StandInCloud.setValue(AppFlow.DSN, "roHistoryAverage", bytes(1006, (byte) 6, (short) 142,
                (byte) 3, (short) 132, (byte) 11, (short) 60, (byte) 16, (short) 9));
        return tab;
    }

    @Test
    public void averageGraphDrawsTheChosenSeries() {
        View page = page(averages(), ViewGraphFragment.class);
        assertEquals("Averages", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // the series dialog opens with the loaded series; the user picks the inlet temperature
        choose(ShadowDialog.getLatestDialog(), "Inlet temperature");
        // With one series only the first legend slot is used; the second stays INVISIBLE rather
        // than GONE, as the check below requires.
        LegendLabel legend = page.findViewById(R.id.label1);
        assertEquals(View.VISIBLE, legend.getVisibility());
        // find throws unless a visible text under the legend matches exactly, so this line is
        // itself an assertion.
        ViewTab.find(legend, "Inlet temperature (°F)");
        assertEquals(View.INVISIBLE, page.findViewById(R.id.label2).getVisibility());
        // lineColors lists every path drawn, so the plot must draw exactly one path, and it must
        // be in the legend's colour.
        assertEquals(Arrays.asList(legend.getColor()), lineColors(page.findViewById(R.id.graph)));
    }

    @Test
    public void choiceIsLimitedToTwoUnitsAndNeedsData() {
        // no averages on the device: the user is told there is nothing to graph
        page(ViewTab.open("roHistoryAverage", ""), ViewGraphFragment.class);
        assertEquals("There is no data to graph for the chosen time.", AppFlow.alertMessage());

        // temperature and modulation take the two axes; the ignition count can't be added
        View page = page(averages(), ViewGraphFragment.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        box(dialog, "HW temperature").performClick();
        box(dialog, "Modulation").performClick();
        assertFalse(box(dialog, "Ignitions").isEnabled());
        // No labels are given, so only OK is tapped and the two boxes ticked above are kept.
        choose(dialog);
        assertEquals(2, lineColors(page.findViewById(R.id.graph)).size());
    }

    private static CheckBox box(Dialog dialog, String label) {
        return (CheckBox) ViewTab.find(dialog.getWindow().getDecorView(), label);
    }

    /** Ticks these series in the dialog and taps OK. */
    private static void choose(Dialog dialog, String... labels) {
        for (String label : labels) {
            box(dialog, label).performClick();
        }
        dialog.findViewById(R.id.okButton).performClick();
        AppFlow.idle();
        assertFalse(dialog.isShowing());
    }

    /** The colours of the lines the plot draws. */
    private static List<Integer> lineColors(View plot) {
        // The view is laid out at 400 by 300 first so it has a size to draw in; ShadowCanvas then
        // records the paint of each drawPath call in order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        plot.layout(0, 0, 400, 300);
        plot.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < shadow.getPathPaintHistoryCount(); i++) {
            colors.add(shadow.getDrawnPathPaint(i).getColor());
        }
        return colors;
    }
}
