package br.com.quasaro.applock.util;

import android.util.Log;

/**
 * Writes app lock events to the system log.
 */
public class Tracker {

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logScreen(String tag, String msg) {
        Log.i(tag, msg);
    }
}
