/*
 * Drives the setup tab as a user would, for the setup page tests. open() loads the cloud with
 * users, shares and a device whose properties always begin with the rwPropertyPush and
 * roAppliedProperties pair, then signs in and returns the shown SetupFragment. Tests open pages
 * with page(), change values and call send(), which answers the batch in rwPropertyPush through
 * echo(). pushed() decodes that same batch, and every helper reads its state from StandInCloud
 * under AppFlow.DSN.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.serf.AppFlow;
import com.norberex.serf.R;
import com.norberex.serf.activities.MainActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The setup tab's steps as the user takes them, shared by the setup page tests. */
public final class SetupFlow {
    private SetupFlow() {
    }

    /**
     * MainActivity on the stand-in device with these properties and the batch push pair, setup tab
     * shown, for AppFlow's user; the cloud also holds these other users, the device's owner among
     * them or AppFlow's user, and these shares.
     */
    public static SetupFragment open(String owner, List<JSONObject> others, List<JSONObject> shares,
                                     Object... properties) {
        // Copies others so the caller's list is left untouched, then puts AppFlow's user first.
        List<JSONObject> users = new ArrayList<>(others);
        users.add(0, AppFlow.user(AppFlow.EMAIL, AppFlow.PASSWORD));
        // Properties are flat name, value pairs behind four fixed slots, so
        // open("roPumpDelayBoiler", 300) yields six entries with the empty push pair first.
        Object[] all = new Object[properties.length + 4];
        System.arraycopy(new Object[] {"rwPropertyPush", "", "roAppliedProperties", ""}, 0, all, 0, 4);
        System.arraycopy(properties, 0, all, 4, properties.length);
        AppFlow.load(users, shares, AppFlow.device(AppFlow.DSN, owner, true, AppFlow.base(all)));
        MainActivity main = AppFlow.connect(AppFlow.signIn(), AppFlow.DSN);
        AppFlow.showTab(main, 2);
        // If no fragment is a SetupFragment, the helper fails with an AssertionError instead of
        // returning null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SetupFragment) {
                return (SetupFragment) f;
            }
        }
        throw new AssertionError("no setup tab");
    }

    /** open() on a device that AppFlow's user owns. */
    public static SetupFragment open(List<JSONObject> others, Object... properties) {
        return open(AppFlow.EMAIL, others, new ArrayList<JSONObject>(), properties);
    }

    /** open() with no other users. */
    public static SetupFragment open(Object... properties) {
        return open(new ArrayList<JSONObject>(), properties);
    }

    /** A finger's tap (press and release) on the view. */
    public static void tap(View view) {
        // Down and up share one down time, with the up 50 ms later and both at (1, 1), so the view
        // gets real touch events rather than performClick; idling then runs what they queue.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppFlow.idle();
    }

    /** Taps the drawer item of this page type and returns the page shown. */
    public static <T extends BaseSetupFragment> T page(SetupFragment setup, Class<T> type) {
        // The first drawer item that is an instance of type wins; the click passes a null view,
        // and the current page is read only after idling.
        ListView nav = setup.getView().findViewById(R.id.navbarList);
        for (int i = 0; i < nav.getCount(); i++) {
            if (type.isInstance(nav.getItemAtPosition(i))) {
                nav.performItemClick(null, i, i);
                AppFlow.idle();
                return type.cast(setup.getCurrentPage());
            }
        }
        throw new AssertionError("no drawer item for " + type.getSimpleName());
    }

    /** Taps Send and returns the update dialog it opens. */
    public static SendUpdateDialog sendDialog(SetupFragment setup) {
        setup.getView().findViewById(R.id.sendUpdate).performClick();
        AppFlow.idle();
        return (SendUpdateDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps Send and then Send in the update dialog; answers the boiler's applied-properties echo
     * for a batch push, and checks the app reports success.
     */
    public static void send(SetupFragment setup) {
        sendDialog(setup).findViewById(R.id.saveButton).performClick();
        AppFlow.idle();
        // An empty last push skips the echo; the success alert is checked either way.
        String push = last("rwPropertyPush");
        if (!push.isEmpty()) {
            echo(push);
        }
        assertEquals("Properties applied successfully", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    /** The boiler reports it took this batch (md5 of the push and a time, then the values). */
    public static void echo(String values) {
        try {
            byte[] push = last("rwPropertyPush").getBytes(StandardCharsets.UTF_8);
            // 24 bytes: the 16-byte MD5 digest of the push's Base64 text, then the epoch seconds
            // as a little-endian long.
            ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            header.put(MessageDigest.getInstance("MD5").digest(push));
            header.putLong(System.currentTimeMillis() / 1000);
            // values is appended as given, so the caller passes it already Base64 encoded.
            StandInCloud.setValue(AppFlow.DSN, "roAppliedProperties",
                    Base64.encodeToString(header.array(), Base64.NO_WRAP) + values);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
        // Runs main-looper work due within 5 s, so the app handles the echo before callers check
        // dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The message text of an alert dialog. */
    public static String message(Dialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** The first view of this type under view (depth first), null if none. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Pre-order: the view itself is checked first, then each child subtree in index order.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last value written to this device property, null if none. */
    public static String last(String property) {
        List<AylaDatapoint> points = StandInCloud.getDatapoints(AppFlow.DSN, property);
        // String.valueOf turns numeric values into their decimal text.
        return points == null || points.isEmpty() ? null : String.valueOf(points.get(points.size() - 1).getValue());
    }

    /** The codes and values of the last batch push. */
    public static Map<Integer, Integer> pushed() {
        // The batch is one count byte, then for each entry an unsigned code byte and a signed
        // little-endian short; bytes 1, 134, then 500 as a short decode to {134=500}.
        ByteBuffer in = ByteBuffer.wrap(Base64.decode(last("rwPropertyPush"), Base64.DEFAULT))
                .order(ByteOrder.LITTLE_ENDIAN);
        Map<Integer, Integer> values = new HashMap<>();
        // The count is a signed byte, so a count above 127 reads as negative and yields an empty
        // map; a repeated code keeps its last value.
        for (int n = in.get(); n > 0; n--) {
            values.put(in.get() & 0xff, (int) in.getShort());
        }
        return values;
    }
}
