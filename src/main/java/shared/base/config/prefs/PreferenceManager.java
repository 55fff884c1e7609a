/*
 * Holds the app's Cloud preferences in a static field and reports whether saved preferences need
 * migrating; because needsMigration always returns false, they never do.
 */
package shared.base.config.prefs;

/**
 * Registers the app's preferences at start-up and brings older saved layouts up to date.
 */
public class PreferenceManager {
    /**
     * Shared by every caller, and null until setPreferences runs.
     */
    private static Cloud preferences;

    public static void setPreferences(Cloud cloud) {
        preferences = cloud;
    }

    /**
     * The preferences have had one layout only, so there is nothing older to migrate.
     */
    public static boolean needsMigration(Cloud cloud) {
        return false;
    }

    public static void migratePreferences(Cloud cloud) {
    }
}
