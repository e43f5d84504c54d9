/*
 * Posts and removes one ongoing notification whose tap starts MainActivity, through a single
 * shared instance. show and hide use the same id, so hide cancels what show posted, and a second
 * show replaces the posted notification rather than adding another.
 */
package br.com.quasaro.booster.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.MainActivity;

/**
 * The ongoing notification of the quick access setting; a tap opens the app.
 */
public class QuickAccessNotification {

    /**
     * Serves both as the notification id and as the PendingIntent request code, so show and hide
     * always address the same entry.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Built on the first getInstance call and kept for the life of the process.
     */
    private static QuickAccessNotification instance = null;

    private final Context context;

    private QuickAccessNotification(Context context) {
        this.context = context;
    }

    /**
     * Holds the application context, so any context may be passed.
     */
    public static synchronized QuickAccessNotification getInstance(Context context) {
        // The method is synchronized, so the null check and the assignment run under the class
        // lock and two threads cannot each build an instance.
        if (instance == null)
            instance = new QuickAccessNotification(context.getApplicationContext());
        return instance;
    }

    public void show() {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with this request code and replaces
        // its extras with this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .setContentIntent(pendingIntent);

        getNotificationManager().notify(NOTIFICATION_ID, builder.build());
    }

    public void hide() {
        getNotificationManager().cancel(NOTIFICATION_ID);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
