/*
 * Logs events to Firebase Analytics with no parameters, under names cleaned by sanitizeEventName.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    private FirebaseAnalytics analytics;

    public AnalyticsTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String event) {
        analytics.logEvent(sanitizeEventName(event), null);
    }

    /**
     * Each character other than a letter, digit or underscore becomes an underscore, so "new
     * game!" is logged as "new_game_".
     */
    private String sanitizeEventName(String name) {
        return name.replaceAll("[^0-9a-zA-Z_]", "_");
    }
}
