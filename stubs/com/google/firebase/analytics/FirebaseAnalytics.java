/*
 * Stand-in for Firebase Analytics, which no registry serves. Analytics is a service this project
 * does not rebuild: this plain stand-in hands out an instance that records nothing. Caller:
 * BaseActivity.onCreate.
 */
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Analytics entry point. The app only obtains it; nothing is collected.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * Returns the one shared instance, creating it on the first call. The context is not needed,
     * since nothing is recorded.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
