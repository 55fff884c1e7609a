/*
 * Shared steps for the view page tests. open and show find the ViewFragment of a started
 * MainActivity, page taps the drawer entry whose item is an instance of the page class, and value,
 * find and drawn read what is shown or drawn. Searches walk the view tree depth first through
 * visible views only, so hidden text never matches. Every lookup that finds nothing throws
 * AssertionError, so callers use these helpers as assertions.
 */
package com.norberex.ui.view;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norberex.serf.AppFlow;
import com.norberex.serf.R;
import com.norberex.serf.activities.MainActivity;

import org.robolectric.shadows.ShadowCanvas;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** The view tab's steps as the user takes them, shared by the view page tests. */
final class ViewTab {
    private ViewTab() {
    }

    /** MainActivity on the stand-in device with these properties, view tab shown. */
    static ViewFragment open(Object... properties) {
        return show(AppFlow.start(properties));
    }

    /** Selects the view tab of a started MainActivity. */
    static ViewFragment show(MainActivity main) {
        ViewGraphFragment.alert = null; // static: an earlier test's event graph outlives its activity
        // Tab index 1 must hold the ViewFragment; otherwise the loop below finds none and the
        // method throws.
        AppFlow.showTab(main, 1);
        // Only the activity manager's own fragments are searched, and the first ViewFragment wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ViewFragment) {
                return (ViewFragment) fragment;
            }
        }
        throw new AssertionError("no view tab");
    }

    /** The drawer's page names, in order. */
    static List<String> drawer(ViewFragment tab) {
        // Each name is the toString of the drawer's adapter item, in adapter order.
        ListView nav = tab.getView().findViewById(R.id.navbarList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < nav.getCount(); i++) {
            names.add(nav.getItemAtPosition(i).toString());
        }
        return names;
    }

    /** Taps the drawer item of this page type and returns the page's view. */
    static View page(ViewFragment tab, Class<? extends BaseViewFragment> type) {
        ListView nav = tab.getView().findViewById(R.id.navbarList);
        for (int i = 0; i < nav.getCount(); i++) {
            // The adapter items are the page objects themselves, matched by isInstance. A subclass
            // of type also matches, and the first match wins.
            if (type.isInstance(nav.getItemAtPosition(i))) {
                // Clicks with a null view and with position and id both i. idle then runs the
                // posted work that shows the page before the page's view is read.
                nav.performItemClick(null, i, i);
                AppFlow.idle();
                assertNotNull(tab.getCurrentPage().getView());
                return tab.getCurrentPage().getView();
            }
        }
        throw new AssertionError("no drawer item for " + type.getSimpleName());
    }

    /** The text shown beside the label (table rows, sensor cells, cascade members). */
    static String value(View root, String label) {
        // Takes the first visible TextView under the label's direct parent that isn't the label.
        // Label and value must therefore share a parent: a row holding [label, value] gives the
        // value, but a row with another text ahead of the value gives that text.
        TextView labelView = find(root, label);
        for (TextView text : texts((View) labelView.getParent(), new ArrayList<>())) {
            if (text != labelView) {
                return text.getText().toString();
            }
        }
        throw new AssertionError("nothing beside " + label);
    }

    /** The shown TextView with this text. */
    static TextView find(View root, String text) {
        // The whole text must match exactly. The first match in pre-order wins, and texts inside
        // hidden views are skipped.
        for (TextView view : texts(root, new ArrayList<>())) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no text " + text);
    }

    /** The texts a custom-drawn view draws (rings, graph axes). */
    static List<String> drawn(View view) {
        // Same canvas technique as the graph test, but it collects the strings passed to drawText,
        // in drawing order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 400, 300);
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** A binary datapoint as the boiler writes them: little-endian fields, Base64. */
    static String bytes(Object... fields) {
        // The buffer holds 64 bytes, so fields beyond that throw BufferOverflowException. The
        // graph test's records use 16.
        ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        for (Object field : fields) {
            // Byte takes 1 byte and Short takes 2, low byte first, so (short) 140 becomes 0x8C
            // 0x00. Any other field is cast to Integer and written as 4 bytes, so a Long fails
            // with ClassCastException.
            if (field instanceof Byte) {
                buffer.put((Byte) field);
            } else if (field instanceof Short) {
                buffer.putShort((Short) field);
            } else {
                buffer.putInt((Integer) field);
            }
        }
        // Only the bytes written up to position are encoded, not the spare capacity. NO_WRAP keeps
        // the Base64 on one line.
        return Base64.encodeToString(buffer.array(), 0, buffer.position(), Base64.NO_WRAP);
    }

    private static List<TextView> texts(View view, List<TextView> out) {
        // A view that isn't VISIBLE is pruned with its whole subtree. Only each view's own flag is
        // checked, so an invisible root gives an empty list.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
