// Stand-in for the foreground-app checker library (com.rvalerio:fgchecker, served by no registry).
package com.rvalerio.fgchecker;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Polls the package in the foreground from UsageStatsManager events on the main thread and hands
 * it to the listener set for that package, or else to the listener for every other package. Needs
 * usage access (PACKAGE_USAGE_STATS) and Android 5.1 or later; otherwise nothing is reported.
 */
public class AppChecker {

    public interface Listener {
        void onForeground(String packageName);
    }

    /**
     * How far back events are read on each poll.
     */
    private static final long EVENT_WINDOW = 60 * 60 * 1000;

    private final Map<String, Listener> packageListeners = new HashMap<>();
    private Listener otherListener;
    private int period = 1000;
    private Handler handler;
    private Runnable poll;
    /**
     * Kept between polls, so an app that came to the front before the event window is still
     * reported.
     */
    private String foregroundPackage;

    /**
     * Listens for one package.
     */
    public AppChecker when(String packageName, Listener listener) {
        packageListeners.put(packageName, listener);
        return this;
    }

    /**
     * Listens for every package without a listener of its own.
     */
    public AppChecker whenOther(Listener listener) {
        otherListener = listener;
        return this;
    }

    /**
     * Sets the polling period in milliseconds.
     */
    public AppChecker timeout(int ms) {
        period = ms;
        return this;
    }

    /**
     * Starts polling at once and then every period, until stop() stops it.
     */
    public void start(Context context) {
        final Context appContext = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        poll = new Runnable() {
            @Override
            public void run() {
                String packageName = readForegroundPackage(appContext);
                if (packageName != null) {
                    Listener listener = packageListeners.get(packageName);
                    if (listener == null)
                        listener = otherListener;
                    if (listener != null)
                        listener.onForeground(packageName);
                }
                handler.postDelayed(this, period);
            }
        };
        handler.post(poll);
    }

    public void stop() {
        if (handler != null)
            handler.removeCallbacks(poll);
    }

    /**
     * The package of the last MOVE_TO_FOREGROUND event (the same value as ACTIVITY_RESUMED), or
     * the one read before when no such event is in the window.
     */
    private String readForegroundPackage(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            return null;
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = manager.queryEvents(now - EVENT_WINDOW, now);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                foregroundPackage = event.getPackageName();
        }
        return foregroundPackage;
    }
}
