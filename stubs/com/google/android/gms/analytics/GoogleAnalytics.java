/*
 * Stand-in for Google Analytics from Google Play services, which no registry serves. Analytics is
 * a service this project does not rebuild: this plain stand-in accepts the calls and does nothing.
 * Caller: BaseActivity.onStart / onStop.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Receives screen start and stop reports; none of them is recorded or sent.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Called when an activity becomes visible. Does nothing.
     */
    public void reportActivityStart(Activity activity) {
        // No analytics service: nothing to report to.
    }

    /**
     * Called when an activity stops being visible. Does nothing.
     */
    public void reportActivityStop(Activity activity) {
        // No analytics service: nothing to report to.
    }
}
