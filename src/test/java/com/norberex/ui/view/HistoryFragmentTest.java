/*
 * Checks the history page. An event in the list opens the graph page, titled with the event's text
 * and time, and offers only the history series recorded for that event. The runtime counters are
 * shown and reset through rwRuntimeReset, with the page following the boiler's cleared values, and
 * a failed reset shows an alert. An event selected while the graph page is already shown updates
 * that page.
 */
package com.norberex.ui.view;

import static com.norberex.ui.view.ViewTab.bytes;
import static com.norberex.ui.view.ViewTab.page;
import static com.norberex.ui.view.ViewTab.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.serf.AppFlow;
import com.norberex.serf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The history page: the boiler's events, each with its graph, and the runtime counters. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Test
    public void anEventOpensItsGraph() {
        // event 1 (code 24, a blocking) on 30 Oct 2024 06:00 UTC; the boiler recorded the HW
        // temperature around it (history type byte 1), the inlet only around another event (2)
        AppFlow.load("roAlert", "1730268000_24_1",
                "roHistoryAlertHwgTemp", bytes((byte) 1, 1730268000, (short) 140, (short) 0, (short) 150, (short) 10),
                "roHistoryAlertInletTemp", bytes((byte) 2, 1730268000, (short) 120, (short) 0, (short) 125, (short) 10));
        // roAlert joins the event's time, code and number with underscores; each history
        // property's first byte ties it to an event, so only the HW temperature, marked 1, matches
        // event 1.
        ViewFragment tab = ViewTab.show(AppFlow.connect(AppFlow.signIn(), AppFlow.DSN));
        View history = page(tab, HistoryFragment.class);
        View event = ViewTab.find(history, "Blocked: temperature rise too high");
        // The found text sits inside the row, so parents are walked up to the EventListItemView
        // that holds the graph button.
        while (!(event instanceof EventListItemView)) {
            event = (View) event.getParent();
        }
        event.findViewById(R.id.viewGraph).performClick();
        AppFlow.idle();

        assertTrue(tab.getCurrentPage() instanceof ViewGraphFragment);
        assertEquals("Blocked: temperature rise too high on 10/30/24 at 6:00 AM",
                ((TextView) tab.getCurrentPage().getView().findViewById(R.id.title)).getText().toString());
        // The series choices appear in a dialog, and its check boxes are collected from the decor
        // view's touchables.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> series = new ArrayList<>();
        for (View box : dialog.getWindow().getDecorView().getTouchables()) {
            if (box instanceof CheckBox) {
                series.add(((CheckBox) box).getText().toString());
            }
        }
        // The inlet series, recorded for event 2, is left out.
        assertEquals(Arrays.asList("HW temperature"), series);
    }

    @Test
    public void countersAreShownAndReset() {
        ViewFragment tab = ViewTab.open("rwRuntimeReset", 0, "roCountBin1", 100, "roCountBin2", 200,
                "roCountBin3", 300, "roCountBin4", 400, "roCountPowered", 4380, "roCountTotalPowered", 26280);
        View history = page(tab, HistoryFragment.class);
        history.findViewById(R.id.runtimeRadio).performClick();
        assertEquals("100 h", value(history, "0–25 %"));
        assertEquals("400 h", value(history, "75–100 %"));
        // Total is the sum of the four bins: 100 + 200 + 300 + 400 = 1000.
        assertEquals("1000 h", value(history, "Total"));
        assertEquals("4380 h", value(history, "Power hours"));
        assertEquals("26280 h", value(history, "Total power hours"));

        history.findViewById(R.id.reset).performClick();
        AppFlow.idle();
        List<AylaDatapoint> points = StandInCloud.getDatapoints(AppFlow.DSN, "rwRuntimeReset");
        // The reset is requested by writing 11 to rwRuntimeReset.
        assertEquals(11, points.get(points.size() - 1).getValue());
        // the boiler clears its counters; the page follows, and the progress closes after 2 s
        StandInCloud.setValue(AppFlow.DSN, "roCountBin4", 0);
        StandInCloud.setValue(AppFlow.DSN, "roCountPowered", 0);
        // AppFlow.refresh() lets the page pick up the zeroed counters.
        AppFlow.refresh();
        assertEquals("0 h", value(history, "75–100 %"));
        assertEquals("0 h", value(history, "Power hours"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a boiler without the reset property: the user is told it failed
        history = page(ViewTab.open(), HistoryFragment.class);
        // The counters view must be chosen again on the new tab before reset.
        history.findViewById(R.id.runtimeRadio).performClick();
        history.findViewById(R.id.reset).performClick();
        // 500 ms is enough for the failure alert to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("The counters could not be reset. Please try again.", AppFlow.alertMessage());
    }

    @Test
    public void anEventOpenedOnTheShownGraphPageShowsItsGraph() {
        ViewFragment tab = ViewTab.open("roAlert", "1730268000_24_1");
        View graph = page(tab, ViewGraphFragment.class);
        tab.selectItemById(1);   // as MainActivity does on the event details broadcast
        AppFlow.idle();

        // The graph page already shown takes the selected event's title without a page change.
        assertEquals("Blocked: temperature rise too high on 10/30/24 at 6:00 AM",
                ((TextView) graph.findViewById(R.id.title)).getText().toString());
    }
}
