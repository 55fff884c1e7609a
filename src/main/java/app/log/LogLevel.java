/*
 * Logcat verbosity that AppLog checks against Analytics.logLevel.
 */
package app.log;

public enum LogLevel {

  All, Important, None

}
