/*
 * Stores the chosen temperature unit by constant name in private shared preferences and reads it
 * back, defaulting to Fahrenheit.
 */
package shared.base.config.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import shared.base.app.TemperatureUnit;
import shared.lib.util.device.Analytics;

/**
 * The app's saved settings, kept in the application's private shared preferences.
 */
public class Cloud {
    private static final String PREFS_NAME = "serf_preferences";
    private static final String KEY_TEMPERATURE_UNIT = "temperature_unit";

    private final SharedPreferences prefs;

    public Cloud(Context context, Analytics app) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Fahrenheit until a unit has been saved.
     */
    public TemperatureUnit getTemperatureUnit() {
        // The saved string goes through valueOf, so a value that is not a constant name throws
        // IllegalArgumentException, and renaming a constant strands earlier saves.
        return TemperatureUnit.valueOf(prefs.getString(KEY_TEMPERATURE_UNIT, TemperatureUnit.Fahrenheit.name()));
    }

    public void setTemperatureUnit(TemperatureUnit unit) {
        // apply() writes to disk in the background, while the in-memory preferences show the new
        // value at once.
        prefs.edit().putString(KEY_TEMPERATURE_UNIT, unit.name()).apply();
    }
}
