/*
 * Forwards analytics to Segment and Firebase through static methods that share one Context; init
 * must run first, because every send uses it. Category events become Firebase events, and screen
 * views go to both services.
 */
package com.callavia.android.utilities;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

/** Sends the app's analytics to Segment and to Firebase Analytics. */
public class AnalyticsCollector {
    private static Context context;

    public static void init(Context appContext) {
        // Keeps the application context, so no activity is held after it ends.
        context = appContext.getApplicationContext();
    }

    /** A Google Analytics event goes out as a Firebase Analytics event named after its category. */
    public static void sendGoogleEvent(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        // E.g. category "video" with action "play" logs the Firebase event "video" with action and
        // label parameters.
        sendFirebaseEvent(category, bundle);
    }

    public static void sendFirebaseEvent(String name, Bundle bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
    }

    public static void sendSegmentEvent(String name, Properties properties) {
        Analytics.with(context).track(name, properties);
    }

    public static void sendScreenEvent(String screen) {
        Analytics.with(context).screen(null, screen);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screen);
        sendFirebaseEvent("screen_view", bundle);
    }
}
