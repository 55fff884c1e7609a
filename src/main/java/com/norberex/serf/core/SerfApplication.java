/*
 * Application object that prepares string resources, crash reporting, logging and saved
 * preferences at startup, then holds the temperature unit used across the app. onCreate must
 * finish before the unit methods are used, because it creates both the preference store and the
 * formatter they rely on. A unit change goes to the formatter and to the preference store. The dsn
 * value and the current user's email are written into crash-report keys and into saved instance
 * state.
 */
package com.norberex.serf.core;

import android.os.Bundle;

import shared.base.app.TemperatureUnit;
import app.log.AppLog;
import shared.lib.util.device.Analytics;
import app.boiler.info.LogConfig;
import shared.base.config.prefs.Cloud;
import shared.base.config.prefs.PreferenceManager;

import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaUser;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.norberex.ui.Strings;
import com.norberex.ui.TemperatureFormatter;

import io.fabric.sdk.android.Fabric;

public class SerfApplication extends Analytics {
    private Cloud cloud;

    public static AylaUser currentUser;
    private String dsn;

    private TemperatureFormatter temperatureFormatter;

    @Override
    public void setUnit(TemperatureUnit mode) {
        // A null unit is rejected here, because TemperatureFormatter.formatWithUnit switches on
        // the unit and would fail later, far from the caller.
        if (mode == null) {
            throw new IllegalArgumentException();
        }
        // The formatter and the preference store change only when the unit really changes, so
        // setting the same unit again writes nothing.
        if (mode != temperatureFormatter.getUnit()) {
            temperatureFormatter.setUnit(mode);
            cloud.setTemperatureUnit(mode);
        }
    }

    @Override
    public TemperatureUnit getUnit() {
        return temperatureFormatter.getUnit();
    }

    @Override
    public void saveState(Bundle outState) {
        // An empty string is stored when nobody is signed in, so the "username" key is always
        // present in the bundle.
        outState.putString("username", currentUser == null ? "" : currentUser.getEmail());
        outState.putString("ayla_dsn", dsn);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // String resources are loaded first: the formatters read their labels at construction.
        Strings.init(this);

        // Start Crashlytics
        final Crashlytics crashlytics =  new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build()).build();
        Fabric.with(this, crashlytics);


        // Set the debug logging level
        Analytics.isDebug = false;
        // The level is copied from LogConfig before the two info lines below, so those lines
        // report the value in force.
        Analytics.logLevel = LogConfig.logLevel;
        AppLog.info("buildconfig", "NorberexApplication.isDebug: " + Analytics.isDebug);
        AppLog.info("buildconfig", "NorberexApplication.logLevel: " + Analytics.logLevel);

        // Save some info to Crashlytics
        Crashlytics.setString("git_commit", "3e8b65891cb9dcafe77fe6efaaef5637e92906fe");
        // dsn stays "none" until setDsn is called, so saveState and the crash key both have a
        // value from startup on.
        dsn = "none";
        Crashlytics.setString("ayla_dsn", dsn);

        // Record the app start event
        Analytics.getInstance().logEvent("App Started");

        // Read our saved settings from preferences
        cloud = new Cloud(getApplicationContext(), this);
        // The preference store is registered with PreferenceManager before the migration check,
        // and the check is then given that same store.
        PreferenceManager.setPreferences(cloud);
        if (PreferenceManager.needsMigration(cloud)) {
            PreferenceManager.migratePreferences(cloud);
        }

        // The formatter is built after Strings.init, so it reads real unit labels, and after the
        // preferences are loaded and migrated, so it starts with the saved unit rather than its
        // Fahrenheit default.
        temperatureFormatter = new TemperatureFormatter();
        temperatureFormatter.setUnit(cloud.getTemperatureUnit());
    }

    /**
     * Updates both the field, which saveState writes out, and the crash-report key, so the two
     * always hold the same value.
     */
    public void setDsn(String d) {
        dsn = d;
        Crashlytics.setString("ayla_dsn", d);
    }

    @Override
    public TemperatureFormatter getTemperatureFormatter() {
        return temperatureFormatter;
    }

    /**
     * The current AylaSessionManager object. May be null.
     */
    public static AylaSessionManager getSessionManager() {
        // Returns null while the SDK has no shared instance, so callers must handle null even
        // after sign-in.
        AylaNetworks an = AylaNetworks.sharedInstance();
        return an == null ? null : an.getSessionManager("NORBEREX_SERF_USER_SESSION");
    }
}
