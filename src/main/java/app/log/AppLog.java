/*
 * Static logging front end that the app's code calls, for example AppDialogs when a dialog cannot
 * be shown. Each method sends Crashlytics a breadcrumb of the form "X tag - message", where X is
 * the level letter. warn and error also report the given throwable as a non-fatal, and
 * errorAndRecord creates an Exception from the tag and message to report one. For logcat, debug
 * and verbose print only at All, while the other methods print at All or Important.
 */
package app.log;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import shared.lib.util.device.Analytics;

/**
 * Every call records a Crashlytics breadcrumb regardless of level. Analytics.logLevel only gates
 * logcat output, which always uses the tag "Norberex" with the caller's tag inside the message.
 */
public class AppLog {
  public static void debug(String tag, String message) {
    Crashlytics.log("D " + tag + " - " + message);

    // Important and None both suppress debug output.
    if (Analytics.logLevel == LogLevel.All) {
      android.util.Log.d("Norberex", tag + ": " + message);
    }
  }

  public static void warn(String tag, String message, Throwable ex) {
    Crashlytics.log("W " + tag + " - " + message);
    Crashlytics.logException(ex);

    if (Analytics.logLevel != LogLevel.None) {
      android.util.Log.w("Norberex", tag + ": " + message, ex);
    }
  }

  public static void info(String tag, String message) {
    Crashlytics.log("I " + tag + " - " + message);

    if (Analytics.logLevel != LogLevel.None) {
      android.util.Log.i("Norberex", tag + ": " + message);
    }
  }

  public static void verbose(String tag, String message) {
    Crashlytics.log("V " + tag + " - " + message);

    if (Analytics.logLevel == LogLevel.All) {
      Log.v("Norberex", tag + ": " + message);
    }
  }

  /**
   * Same as warn but with no throwable, so nothing goes to Crashlytics as a non-fatal.
   */
  public static void warnMessage(String tag, String message) {
    Crashlytics.log("W " + tag + " - " + message);

    if (Analytics.logLevel != LogLevel.None) {
      Log.w("Norberex", tag + ": " + message);
    }
  }

  public static void error(String tag, String message, Throwable ex) {
    Crashlytics.log("E " + tag + " - " + message);
    Crashlytics.logException(ex);

    if (Analytics.logLevel != LogLevel.None) {
      Log.e("Norberex", tag + ": " + message, ex);
    }
  }

  /**
   * Builds an exception so Crashlytics receives a non-fatal even without a caught throwable; its
   * stack points here.
   */
  public static void errorAndRecord(String tag, String message) {
    Crashlytics.log("E " + tag + " - " + message);
    Crashlytics.logException(new Exception(tag + " - " + message));

    if (Analytics.logLevel != LogLevel.None) {
      Log.e("Norberex", tag + ": " + message);
    }
  }
}
