/*
 * Routes log output to android.util.Log, filtered by a LogConfig that setLogger stores in a static
 * field shared by all callers. With no config, every message is written and tags carry no prefix.
 * Tagged debug and exception messages use the prefix plus _debug_only and need debug mode.
 * Untagged debug and error messages also pass in detailed mode, and verbose messages depend only
 * on the verbose switch.
 */
package com.midarex;

import android.util.Log;

final class Logger {
  private static LogConfig config;

  protected static void setLogger(LogConfig config) {
    Logger.config = config;
  }

  protected static void logDebug(String content) {
    if (config == null || config.isDebugEnabled() || config.isDetailed()) {
      Log.d(buildTagPrefix(""), formatMessage("", content));
    }
  }

  protected static void logDebugWithTag(String tag, String content) {
    if (config == null || config.isDebugEnabled()) {
      Log.d(buildTagPrefix("_debug_only"), formatMessage(tag, content));
    }
  }

  /**
   * Measures the milliseconds elapsed since timerStart; 1000 ms or more goes to logError instead
   * of logDebug. For example, a start 1200 ms ago logs at error level.
   */
  protected static void logTiming(String tag, String content, long timerStart) {
    long deltaT = System.currentTimeMillis() - timerStart;
    String timerContent = content + " TIMER " + deltaT + "";
    if (deltaT >= 1000) {
      logError(formatMessage(tag, timerContent));
    } else {
      logDebug(formatMessage(tag, timerContent));
    }
  }

  protected static void logException(String tag, String content, Exception ex) {
    if (config == null || config.isDebugEnabled()) {
      Log.e(buildTagPrefix("_debug_only"), formatMessage(tag, content), ex);
    }
  }

  protected static void logError(String content) {
    if (config == null || config.isDebugEnabled() || config.isDetailed()) {
      Log.e(buildTagPrefix(""), formatMessage("", content));
    }
  }

  /**
   * Writes an error without a throwable by passing null, so it follows logException's debug-only
   * rule.
   */
  protected static void logErrorWithTag(String tag, String content) {
    logException(tag, content, null);
  }

  /**
   * Adds a [tag] prefix only for a non-empty tag, so calls with an empty tag print the content
   * unchanged.
   */
  private static String formatMessage(String tag, String content) {
    StringBuffer sb = new StringBuffer();

    if (tag != null && tag.length() > 0) {
      sb.append("[");
      sb.append(tag);
      sb.append("] ");
    }
    sb.append(content);

    return sb.toString();
  }

  protected static void logVerbose(String content) {
    if (config == null || config.isVerbose()) {
      Log.d(buildTagPrefix(""), formatMessage("", content));
    }
  }

  /**
   * The tag is the config prefix plus the suffix; without a config, the tag is just the suffix.
   */
  private static String buildTagPrefix(String postfixed) {
    String tagPrefix = config != null ? config.getTagPrefix() : "";
    return new StringBuffer(tagPrefix).append(postfixed).toString();
  }
}
