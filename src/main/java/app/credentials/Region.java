/*
 * Picks the cloud app credentials and the service location, with US as the fallback.
 */
package app.credentials;

/**
 * The cloud service region an account lives in.
 */
public enum Region {
    US,
    EU
}
