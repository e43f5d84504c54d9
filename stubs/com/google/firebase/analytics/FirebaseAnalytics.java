/*
 * Stand-in for Firebase Analytics (under the short name the app's code uses), which no registry
 * serves. Analytics is a service this project does not rebuild: this plain stand-in hands out an
 * instance that records nothing. Caller: BaseActivity.onCreate.
 */
package com.google.firebase.a;

import android.content.Context;

/**
 * Analytics entry point. The app only obtains it; nothing is collected.
 */
public class a_2 {

    private static a_2 instance;

    private a_2() {
    }

    /**
     * Returns the one shared instance, creating it on the first call. The context is not needed,
     * since nothing is recorded.
     */
    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }
}
