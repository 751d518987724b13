package com.amazon.device.ads;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Shared utilities for AmazonSDK.
 */
class AdUtils {
    
    private static final String TAG = "ck";

    // Screen orientation per display rotation. The first row is for devices whose
    // natural orientation is portrait, the second for those whose natural
    // orientation is landscape.
    private static int[][] orientationTable = new int[][] {
        {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
        {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}
        };

    /**
     * Calculates the SHA-1 hexadecimal value of a string.
     * 
     * @param value to calculate the hash for
     * @return the SHA-1 hex string
     */
    public static String sha1Hex(String value) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            // getBytes() uses the platform default charset, which is UTF-8 on Android. A null
            // value throws NullPointerException.
            instance.update(value.getBytes());
            byte[] hashBytes = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hashBytes.length; i++) {
                // ORing in 0x100 forces three hex digits and substring(1) drops the first, so each
                // byte gives exactly two digits. For example, 0x0A becomes "10a", then "0a".
                sb.append(Integer.toHexString(hashBytes[i] & 0xFF | 0x100).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Yields an empty string rather than throwing.
            return "";
        }
    }

    /**
     * Get the screen orientation matching the current display rotation.
     * @return an {@link ActivityInfo} screen orientation constant
     */
    public static int getScreenOrientation() {
        Context context = AdSdkInstance.getInstance().getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int uiRotation = Compat.getDisplayRotation(wm.getDefaultDisplay());
        int tableRow = 0;
        int orientation = context.getResources().getConfiguration().orientation;
        // Being portrait at rotation 0 or 180, or landscape at 90 or 270, means the device is
        // naturally portrait. Other orientation values keep the portrait default.
        boolean isNaturallyPortrait = true;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isNaturallyPortrait = (uiRotation == Surface.ROTATION_0 || uiRotation == Surface.ROTATION_180);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isNaturallyPortrait = (uiRotation == Surface.ROTATION_90 || uiRotation == Surface.ROTATION_270);
        }
        // Table index 0-1 naturally portrait first and naturally landscape second
        tableRow = isNaturallyPortrait ? 0 : 1;
        // For example, a naturally landscape device at ROTATION_0 in landscape configuration gives
        // row 1, column 0, which is LANDSCAPE.
        return orientationTable[tableRow][uiRotation];
    }

    /**
     * Returns the string URL encoded.
     *
     * @param s String to encode.
     * @return encoded string, or null if null was passed in.
     */
    public static final String urlEncode(String s) {
        if (s == null) {
            return null;
        }

        try {
            // Converts form encoding to percent encoding: "a b*~" encodes to "a+b*%7E" and ends up
            // as "a%20b%2A~". A literal "+" in the input is already "%2B", so the replacement
            // leaves it alone.
            return URLEncoder.encode(s, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            AdLog.log(TAG, "getURLEncodedString threw: %s", new Object[] {e});
        }

        // Reached only if encoding failed; the input is returned unencoded.
        return s;
    }

    /**
     * Convert nanoseconds to milliseconds.
     *
     * @param nanos nanoseconds.
     * @return scaled result in milliseconds.
     */
    public static final long nanosToMillis(long nanos) {
        // Truncates toward zero: 1,999,999 ns gives 1 ms.
        return nanos / 1000000L;
    }

    /**
     * Is a String null or empty?
     *
     * @param str string to test.
     * @return true if Empty.
     */
    public static final boolean isEmpty(String str) {
        return str == null || str.equals("");
    }

    /**
     * Does a String consist only of whitespace characters?
     *
     * @param str string to interrogate.
     * @return true if whitespace.
     */
    public static final boolean isBlank(String str) {
        // trim() strips only characters up to U+0020.
        return AdUtils.isEmpty(str) || str.trim().equals("");
    }

    /**
     * Test to see if the API level of the SDK is a minimum value.
     *
     * @param level smallest SDK API level.
     * @return true if the current API level is greater than or equal to the argument.
     */
    public static boolean isApiLevelAtLeast(final int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    /**
     * transform seconds to nanoseconds.
     *
     * @param seconds time interval in seconds.
     * @return time interval in nanoseconds.
     */
    public static final long secondsToNanos(long seconds) {
        // Overflows above about 9,223,372,036 seconds.
        return seconds * 1000000000L;
    }
    
    /**
     * Retrieve the "disabled app" marker.
     * 
     * @return string representing the decommissioned app.
     */
    public static final String getDisabledAppMarker() {
    	return "DISABLED_APP";
    }
}
