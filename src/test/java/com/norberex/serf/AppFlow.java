/*
 * Builds the shared world for the UI tests. Cloud data is written as JSON and loaded into
 * StandInCloud, static app state is cleared by reflection, and helpers drive Robolectric
 * activities from log-in to a connected MainActivity. load resets the app before loading the
 * cloud, so it must run before any activity starts; signIn, connect and start(Object...) chain the
 * later steps in that order. Asynchronous work runs only when the main looper is idled. Activity
 * controllers are kept per activity so next can pause the one that launched another.
 */
package com.norberex.serf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.serf.activities.LogInActivity;
import com.norberex.serf.activities.MainActivity;
import com.norberex.serf.activities.SelectDeviceActivity;
import com.norberex.serf.core.SerfApplication;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.boiler.info.BoilerDeviceState;
import app.boiler.info.BoilerInfoStorage;

/**
 * Shared fixture of the UI tests: a small stand-in cloud made by the test, and the app's own way
 * from the log-in screen through the device list to {@link MainActivity} on a live connection.
 */
public final class AppFlow {
    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "secret12";
    /**
     * The default device's DSN, used both in the loaded cloud data and by tests that read
     * StandInCloud directly.
     */
    public static final String DSN = "AC000W000000001";

    /**
     * The default device's properties. A device connects and the home tab shows with no property
     * at all (its model then falls back to FTXL); roBoilerId makes it a Crest single burner
     * (CREST_SINGLE_BURNER_JOSHUA), as the stand-in's sample device.
     */
    public static final Object[] BASE = {
            "roBoilerId", "SIT FPJA1250",
    };

    /**
     * Maps each started activity to its controller so next can pause the launching activity;
     * resetApp clears it so activities from an earlier test are never touched.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private AppFlow() {
    }

    // ---- Cloud data -----------------------------------------------------------------------------

    /** A user entry of the data file. */
    public static JSONObject user(String email, String password) {
        return object("email", email, "password", password);
    }

    /**
     * A device entry: owner null = unregistered; properties as name/value pairs, the base type
     * taken from the value (Integer integer, Boolean boolean, String string, Double decimal).
     */
    public static JSONObject device(String dsn, String owner, boolean online, Object... properties) {
        // LinkedHashMap keeps each name at its first position while a later pair with the same
        // name replaces the value; this is how base(more) overrides BASE.
        Map<String, Object> byName = new LinkedHashMap<>();
        for (int i = 0; i < properties.length; i += 2) {
            byName.put((String) properties[i], properties[i + 1]);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Object> p : byName.entrySet()) {
            Object value = p.getValue();
            // Any value that is not an Integer, Boolean or Double, including null, gets the
            // "string" base type.
            String type = value instanceof Integer ? "integer" : value instanceof Boolean ? "boolean"
                    : value instanceof Double ? "decimal" : "string";
            list.put(object("name", p.getKey(), "baseType", type, "value", value));
        }
        // JSONObject.NULL rather than null keeps the owner key as an explicit JSON null, because
        // org.json's put with a Java null removes the key.
        JSONObject device = object("dsn", dsn, "owner", owner == null ? JSONObject.NULL : owner,
                "connectionStatus", online ? "Online" : "Offline");
        return put(device, "properties", list);
    }

    /** BASE followed by more name/value pairs (a later pair overrides an earlier one). */
    public static Object[] base(Object... more) {
        // Example: a two-entry BASE plus four entries in more gives six, BASE first; since device
        // keeps the last value for a name, a roBoilerId in more wins.
        Object[] all = new Object[BASE.length + more.length];
        System.arraycopy(BASE, 0, all, 0, BASE.length);
        System.arraycopy(more, 0, all, BASE.length, more.length);
        return all;
    }

    /** A share entry: the device (registered) shared with userEmail, operation "read" or "write". */
    public static JSONObject share(String dsn, String userEmail, String operation) {
        return object("dsn", dsn, "userEmail", userEmail, "operation", operation);
    }

    /** Resets the app's static state and loads a cloud of these users and devices. */
    public static void load(List<JSONObject> users, JSONObject... devices) {
        load(users, new ArrayList<JSONObject>(), devices);
    }

    /** Resets the app's static state and loads a cloud of these users, shares and devices. */
    public static void load(List<JSONObject> users, List<JSONObject> shares, JSONObject... devices) {
        // The reset comes first so that statics, cached devices and the stored session from an
        // earlier test do not mix with the new cloud.
        resetApp();
        JSONObject root = put(new JSONObject(), "users", new JSONArray(users));
        put(root, "shares", new JSONArray(shares));
        // The whole cloud is handed over as one JSON document with users, shares and devices
        // arrays.
        StandInCloud.loadJson(put(root, "devices", new JSONArray(Arrays.asList(devices))).toString());
    }

    /** The default cloud: user EMAIL/PASSWORD owning the online device DSN with BASE + more. */
    public static void load(Object... more) {
        List<JSONObject> users = new ArrayList<>();
        users.add(user(EMAIL, PASSWORD));
        load(users, device(DSN, EMAIL, true, base(more)));
    }

    // ---- The app's flow -------------------------------------------------------------------------

    /** Runs everything the stand-in cloud and the app have posted to the main looper. */
    public static void idle() {
        // Runs only tasks that are due now; delayed ones, such as the next poll, wait for refresh
        // or idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the connection's property poll (every 5 s) fetch what the cloud holds now, and idles. */
    public static void refresh() {
        // Moving the clock forward one poll period fires the delayed poll; the extra idle then
        // runs whatever the poll's answers posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idle();
    }

    /** Selects MainActivity's tab (0 home, 1 view, 2 setup) as a tap on the action bar tab does. */
    public static void showTab(MainActivity main, int tab) {
        ActionBar actionBar = main.getActionBar();
        // Selecting through the action bar fires the same tab listener a tap would, and the idle
        // lets the pager settle before shownTab is read.
        actionBar.selectTab(actionBar.getTabAt(tab));
        idle();
    }

    /** The tab MainActivity's pager shows. */
    public static int shownTab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
    }

    /** The first TextView under root (visible or not) that shows exactly this text, or null. */
    public static TextView findText(View root, String text) {
        // Searches depth-first in child index order, checking a view before its children;
        // visibility is ignored.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message of the alert dialog shown last, or null when none is showing. */
    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was shown and then dismissed counts as none.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog shown last, and idles. */
    public static void tapAlert(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails with a clear message instead of a NullPointerException when no dialog has been
        // shown.
        assertNotNull("no alert dialog", dialog);
        dialog.getButton(which).performClick();
        idle();
    }

    /** Starts an activity (created, started, resumed, visible) and idles. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity to the resumed state; the controller is kept so next can pause
        // this activity later.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The launcher activity, the log-in screen. */
    public static LogInActivity startLogIn() {
        return start(LogInActivity.class, null);
    }

    /** Types e-mail and password into the log-in screen and taps "Log in". */
    public static void logIn(LogInActivity activity, String email, String password) {
        ((TextView) activity.findViewById(R.id.usernameEntry)).setText(email);
        ((TextView) activity.findViewById(R.id.passwordEntry)).setText(password);
        // performClick runs the button's listener directly, and the idle lets the log-in request
        // and the callbacks it posts finish.
        activity.findViewById(R.id.logInButton).performClick();
        idle();
    }

    /**
     * The activity that `from` has started last, checked to be of this type, brought up as the
     * system does (`from` paused); null when `from` started nothing.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Reads the intent Robolectric recorded from startActivity; nothing is actually launched
        // until start below.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Fails the test if the recorded intent targets a different activity class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> old = controllers.get(from);
        // An activity that is finishing, or one not started through start, is left as it is.
        if (old != null && !from.isFinishing()) {
            old.pause();
        }
        return start(type, intent);
    }

    /** Log-in screen, EMAIL/PASSWORD, the device list. */
    public static SelectDeviceActivity signIn() {
        LogInActivity login = startLogIn();
        logIn(login, EMAIL, PASSWORD);
        SelectDeviceActivity select = next(login, SelectDeviceActivity.class);
        assertNotNull("log in did not open the device list", select);
        return select;
    }

    /** The row of the device list that shows this device, as the list view makes it. */
    public static View row(SelectDeviceActivity activity, String dsn) {
        ListView list = (ListView) activity.findViewById(R.id.deviceListView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are BoilerDeviceState; they are matched by DSN, and the first
            // match wins.
            if (dsn.equals(((BoilerDeviceState) adapter.getItem(i)).getDsn())) {
                // getView with a null convertView builds a new row view rather than returning one
                // already on screen.
                return adapter.getView(i, null, list);
            }
        }
        fail("no row for " + dsn);
        // Reached only because Java requires a return after fail, which always throws.
        return null;
    }

    /** Taps the device's row and returns the started MainActivity (null if none was started). */
    public static MainActivity connect(SelectDeviceActivity activity, String dsn) {
        row(activity, dsn).performClick();
        // Idling lets the tap's connection work post the start of MainActivity before next looks
        // for it.
        idle();
        return next(activity, MainActivity.class);
    }

    /** load(more), sign in, tap DSN: MainActivity on a live connection, home tab shown. */
    public static MainActivity start(Object... more) {
        load(more);
        MainActivity main = connect(signIn(), DSN);
        assertNotNull("tapping the device did not open MainActivity", main);
        // A fresh connection must land on the home tab, index 0.
        assertEquals(0, shownTab(main));
        return main;
    }

    // ---- Helpers --------------------------------------------------------------------------------

    private static void resetApp() {
        // AsyncTask background work runs inline, so only the main looper needs idling in these
        // tests.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each static is cleared through reflection, so a renamed field fails here with an
        // AssertionError instead of leaving stale state behind.
        setStatic(ActionQueue.class, "instance", null);
        setStatic(BoilerInfoStorage.class, "dbHelper", null);
        setStatic(SelectDeviceActivity.class, "currentUser", null);
        setStatic(SelectDeviceActivity.class, "savedFirstPosition", null);
        setStatic(SelectDeviceActivity.class, "savedTopOffset", null);
        setStatic(SelectDeviceActivity.class, "searchQuery", null);
        setStatic(SelectDeviceActivity.class, "favoritesOnly", false);
        ((Map<?, ?>) getStatic(SelectDeviceActivity.class, "deviceCache")).clear();
        MainActivity.clearSession();
        SerfApplication.currentUser = null;
        // Controllers from earlier tests are dropped so next never pauses an activity from a
        // previous test.
        controllers.clear();
    }

    private static Object getStatic(Class<?> type, String name) {
        try {
            // getDeclaredField finds only fields declared on that exact class, not inherited ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so a missing field fails the test
            // plainly and callers do not need to handle a checked exception.
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject object(Object... pairs) {
        JSONObject object = new JSONObject();
        // Expects an even count, with each key at an even index and its value right after it.
        for (int i = 0; i < pairs.length; i += 2) {
            put(object, (String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            // put returns the same object, which lets device and load chain calls; JSONException
            // is checked, so it is rethrown as an AssertionError to keep the builders usable
            // inline.
            return object.put(key, value);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
