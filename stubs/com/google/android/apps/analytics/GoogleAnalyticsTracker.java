// Stand-in for the old Google Analytics tracker: what it is given is written to the log and sent
// nowhere.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GATrackerStandIn";

    private static GoogleAnalyticsTracker instance;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    /**
     * The context is ignored and no session is opened in this stub, unlike the real tracker, which
     * uses the context to store hits until dispatch.
     */
    public void startNewSession(String accountId, Context context) {
        Log.d(TAG, "startNewSession " + accountId);
    }

    public void setDebug(boolean debug) {
        Log.d(TAG, "setDebug " + debug);
    }

    public void trackPageView(String page) {
        Log.d(TAG, "trackPageView " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.d(TAG, "trackEvent " + category + " / " + action + " / " + label + " / " + value);
    }

    public void dispatch() {
        Log.d(TAG, "dispatch (nothing to send)");
    }

    public void stopSession() {
        Log.d(TAG, "stopSession");
    }
}
