/*
 * Static helpers that read device state from an Android Context: density scaling, a local
 * timestamp, whether this app's process is in the foreground, whether a package is installed, and
 * whether the screen is on and unlocked.
 */
package com.midarex;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class DeviceUtils {

  /**
   * Rounds to the nearest pixel by adding 0.5 before truncation; at density 1.5, 15 dp gives 22.5
   * + 0.5 = 23 px.
   */
  protected static int dpToPx(Context context, int dp) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dp * scale + 0.5f);
  }

  /**
   * Formats local time with the zone as (+hhmm), then inserts a colon before the last three
   * characters, so (+0530) becomes (+05:30).
   */
  protected static String currentTimestamp() {
    Date date = new Date(System.currentTimeMillis());
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss(Z)", Locale.ENGLISH);
    String text = sdf.format(date);
    return text.substring(0, text.length() - 3) + ":" + text.substring(text.length() - 3);
  }

  /**
   * True only when a running process named exactly like this app's package has foreground
   * importance; a null process list counts as background. A process with a suffixed name such as
   * pkg:remote does not match.
   */
  protected static boolean isAppInForeground(Context context) {
    boolean isInForeground = false;
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
    if (processes == null) {
      return false;
    }
    String currentPackage = context.getPackageName();
    for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
      if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        if (appProcess.processName.equals(currentPackage)) {
          isInForeground = true;
          break;
        }
      }
    }
    return isInForeground;
  }

  /**
   * Treats NameNotFoundException from getApplicationInfo as not installed, and any lookup that
   * succeeds as installed.
   */
  protected static boolean isPackageInstalled(Context context, String packageName) {
    PackageManager mgr = context.getPackageManager();
    try {
      mgr.getApplicationInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return true;
  }

  /**
   * Active means not behind a restricted keyguard and with the screen on; the keyguard check runs
   * first.
   */
  protected static boolean isScreenActive(Context context) {
    KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    if (km.inKeyguardRestrictedInputMode()) {
      return false;
    }
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    if (!pm.isScreenOn()) {
      return false;
    }
    return true;
  }
}
