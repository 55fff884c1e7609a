/*
 * Keeps the last login and region in a private SharedPreferences file, reached through the
 * Analytics application instance. It also maps a region to the cloud app id and secret that the
 * sign-up screen loads into the SDK. Everything is static, and the preferences are looked up again
 * on every call. The accessors other than isPreferenceLoaded need that lookup to succeed, so
 * isPreferenceLoaded is the check to make first.
 */
package app.credentials;

import android.content.Context;
import android.content.SharedPreferences;

import shared.lib.util.device.Analytics;

/**
 * The saved log-in (user name, password and region) and the cloud application id and secret for
 * each region.
 */
public class CredentialManager {
    private static final String PREFS_NAME = "serf_credentials";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_REGION = "region";

    // Cloud application settings per region. Placeholders: put the project's own cloud app id and
    // secret here.
    private static final String APP_ID_US = "serf-app-id-us";
    private static final String APP_SECRET_US = "serf-app-secret-us";
    private static final String APP_ID_EU = "serf-app-id-eu";
    private static final String APP_SECRET_EU = "serf-app-secret-eu";

    /**
     * Returns null when there is no application instance.
     */
    private static SharedPreferences getPreferences() {
        Analytics app = Analytics.getInstance();
        return app == null ? null : app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Any region other than EU, null included, selects the US values. getApiKey uses the same
     * test, so the id and the secret always belong to the same region.
     */
    public static String getClientId(Region region) {
        return region == Region.EU ? APP_ID_EU : APP_ID_US;
    }

    public static String getApiKey(Region region) {
        return region == Region.EU ? APP_SECRET_EU : APP_SECRET_US;
    }

    /**
     * False when the saved credentials cannot be opened.
     */
    public static boolean isPreferenceLoaded() {
        return getPreferences() != null;
    }

    /**
     * All three values are written in one edit and applied together. The region is stored by its
     * enum name, which getRegion parses back.
     */
    public static void setCredentials(String username, String password, Region region) {
        getPreferences().edit()
                .putString(KEY_USERNAME, username)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_REGION, region.name())
                .apply();
    }

    /**
     * Empty when nothing is saved.
     */
    public static String getUsername() {
        return getPreferences().getString(KEY_USERNAME, "");
    }

    public static String getPassword() {
        return getPreferences().getString(KEY_PASSWORD, "");
    }

    /**
     * US when nothing is saved.
     */
    public static Region getRegion() {
        // Region.valueOf throws IllegalArgumentException for text that is not an enum name, so the
        // stored value has to come from setCredentials.
        return Region.valueOf(getPreferences().getString(KEY_REGION, Region.US.name()));
    }
}
