package com.cocos.analytics.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static logging methods that wrap <code>android.util.Log</code> to log information related to
 * this library.
 * <p>
 * By default, debug and verbose logging in this package is disabled.
 */
public final class Logger {

  /**
   * Only debug and verbose output depend on this flag; info and error always log.
   */
  private static boolean enabled = false;

  /**
   * Sends an info log message to the log cat.
   *
   * @param info The info message to send to log cat.
   */
  public static void logInfo(String info) {
    Log.i("CocosAnalytics", "==> " + info);
  }

  /**
   * Sends an error log message to the log cat.
   *
   * @param error The error message to send to log cat.
   */
  public static void logError(String error) {
    Log.e("CocosAnalytics", "==> " + error);
  }

  /**
   * Sends an error log message for an Exception to the log cat.
   *
   * @param e The exception to send to log cat.
   */
  public static void logException(Throwable e) {
    // Renders the full stack trace into one string so it appears as a single log entry.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw, true);
    e.printStackTrace(pw);
    Log.e("CocosAnalytics", "==> " + sw.toString());
  }

  /**
   * Sets whether logging is enabled.
   *
   * @param enabled true to enable logging; false to disable logging.
   */
  public static void setLoggingEnabled(boolean enabled) {
    // Logged at info level so the change is visible even when logging is being disabled.
    Logger.enabled = enabled;
    logInfo("enableLogging: " + enabled);
  }

  public static void logDebug(String message) {
    if(enabled) {
      Log.d("CocosAnalytics", "==> " + message);
    }
  }

  public static void logVerbose(String message) {
    if(enabled) {
      Log.v("CocosAnalytics", "==> " + message);
    }
  }
}
