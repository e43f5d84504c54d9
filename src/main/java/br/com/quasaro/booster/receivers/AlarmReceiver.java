/*
 * Posts at most one reminder per broadcast. onReceive checks the boost first and checks memory
 * cleaning only if the boost was recent. The first stale action becomes a notification through
 * showNotification, which takes its target screen, texts and color from that action's BoostAction
 * values.
 */
package br.com.quasaro.booster.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.enums.BoostAction;
import br.com.quasaro.booster.preferences.BoostPrefs;
import br.com.quasaro.booster.preferences.CleanMemoryPrefs;
import br.com.quasaro.booster.views.activities.BoostActivity;
import br.com.quasaro.booster.views.activities.CleanMemoryActivity;

public class AlarmReceiver extends BroadcastReceiver {

    private void showNotification(Context context, BoostAction boostAction) {
        Intent intent = new Intent(context, boostAction.getActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The action's type id is both this request code and the notification id below. A repeated
        // reminder for the same action therefore replaces the earlier one, while boost and clean
        // reminders stay apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, boostAction.getTypeId(), intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setContentTitle(context.getString(boostAction.getTitleRes()))
                .setContentText(context.getString(boostAction.getPendingTextRes()))
                .setColor(ContextCompat.getColor(context, boostAction.getColorRes()))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(boostAction.getTypeId(), builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A stored date of 0, meaning never run, gives a difference far above the five-minute
        // recentWindow, so the first broadcast notifies about boosting.
        if (!BoostPrefs.getInstance().isBoostRecent(context)) {
            showNotification(context, BoostAction.fromActivity(BoostActivity.class));
        } else if (!CleanMemoryPrefs.getInstance().isCleanMemoryRecent(context)) {
            showNotification(context, BoostAction.fromActivity(CleanMemoryActivity.class));
        }

    }
}
