/*
 * Base Application that records itself as the static instance when created, exposes global debug
 * and server flags and dp/sp pixel conversion, and writes screen and event tracking lines to
 * AppLog. Subclasses supply the temperature formatter, the unit getter and setter, and state
 * saving. The limit sliders share one ThumbListener, and its finished drags are logged as events
 * through the same logEvent path.
 */
package shared.lib.util.device;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;

import com.norberex.ui.TemperatureFormatter;
import com.norberex.ui.views.MultiSlider2;
import com.norberex.ui.views.Thumb;

import app.boiler.info.LogConfig;
import app.log.AppLog;
import app.log.LogLevel;
import shared.base.app.TemperatureUnit;

/**
 * Base application: holds the one instance, the debug settings and the screen/event tracking.
 * Tracking is written to the app log; there is no analytics service.
 */
public abstract class Analytics extends Application {
    private static final String TAG = "Analytics";

    private static Analytics instance;

    public static boolean isDebug = false;
    /**
     * Copied from LogConfig once, when the class is initialised, so later reassignments of
     * LogConfig.logLevel do not reach it.
     */
    public static LogLevel logLevel = LogConfig.logLevel;
    /**
     * True selects the field (production) cloud; LogInActivity's hidden toggle flips it.
     */
    public static boolean useFieldServer = true;

    /**
     * There is one instance per application, so every slider attached through getListener shares
     * it; starting a drag logs nothing.
     */
    private final MultiSlider2.ThumbListener sliderListener = new MultiSlider2.ThumbListener() {
        @Override
        public void onThumbStartDrag(MultiSlider2 parent, Thumb thumb) {
        }

        @Override
        public void onThumbStopDrag(MultiSlider2 parent, Thumb thumb) {
            logEvent("Slider Moved");
        }
    };

    /**
     * The instance is set before subclasses run their own start-up after super.onCreate().
     */
    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    /**
     * Null until the application has been created.
     */
    public static Analytics getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Dereferences the static instance, so calling this before onCreate throws
        // NullPointerException.
        return instance.getApplicationContext();
    }

    /**
     * Uses the system display metrics, so it also works in static initialisers before onCreate.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static float spToPx(float sp) {
        // Unlike dpToPx, this also scales with the system font size setting, not only with
        // density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * The activity may be null (a dialog not yet attached to its owner).
     */
    public void trackScreen(Activity activity, String screenName, Class<?> screenClass) {
        AppLog.info(TAG, "Screen: " + screenName + " (" + screenClass.getSimpleName() + ")");
    }

    public void logEvent(String eventName) {
        AppLog.info(TAG, "Event: " + eventName);
    }

    public void logEvent(String eventName, Bundle params) {
        // Each bundle entry is appended as key=value in keySet order, so an event Save with a=1
        // logs "Event: Save a=1"; a null bundle logs the name only.
        StringBuilder text = new StringBuilder("Event: ").append(eventName);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        AppLog.info(TAG, text.toString());
    }

    /**
     * One shared listener for the limit sliders; a finished drag is logged as an event.
     */
    public MultiSlider2.ThumbListener getListener() {
        return sliderListener;
    }

    public abstract TemperatureFormatter getTemperatureFormatter();

    public abstract TemperatureUnit getUnit();

    public abstract void setUnit(TemperatureUnit unit);

    public abstract void saveState(Bundle outState);
}
