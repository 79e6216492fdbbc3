// Stand-in for the Flurry analytics SDK's FlurryAgent, not served on Maven Central; holds only the
// members the app calls and writes each call to the log instead of sending it.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Analytics sessions and events, logged.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + context);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters);
    }
}
