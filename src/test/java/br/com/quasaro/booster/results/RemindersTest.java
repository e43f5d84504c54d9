/*
 * Checks that opening the main screen schedules one alarm repeating every half day for
 * AlarmReceiver. Firing it should post a boost reminder, else a clean-cache reminder, else
 * nothing, depending on which of the two dates was recorded recently. The test fires the alarm by
 * sending its PendingIntent and idling the main looper so the receiver runs. assertOnlyReminder
 * then checks and clears the single notification, so each firing is judged on its own.
 */
package br.com.quasaro.booster.results;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import br.com.quasaro.booster.preferences.BoostPrefs;
import br.com.quasaro.booster.preferences.CleanMemoryPrefs;
import br.com.quasaro.booster.receivers.AlarmReceiver;
import br.com.quasaro.booster.views.activities.BoostActivity;
import br.com.quasaro.booster.views.activities.CleanMemoryActivity;
import br.com.quasaro.booster.views.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Requires exactly one posted notification with this id, title and text whose content intent
     * opens the given activity; cancelAll clears it so the next firing starts from zero.
     */
    private void assertOnlyReminder(int id, String title, String text, Class<?> opens) {
        ShadowNotificationManager notifications = shadowOf(manager);
        assertEquals(1, notifications.size());
        Notification reminder = notifications.getNotification(id);
        assertEquals(title, shadowOf(reminder).getContentTitle().toString());
        assertEquals(text, shadowOf(reminder).getContentText().toString());
        assertEquals(opens.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        manager.cancelAll();
    }

    @Test
    public void mainScreenSchedulesTheReminderThatPostsBoostElseCleanElseNothing() throws Exception {
        // Taken before the first setup, so the first trigger must come at least twelve hours after
        // the screen opened.
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second start must replace the alarm, not add another, leaving exactly one scheduled.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals("a second start replaces the alarm", 1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.interval);
        assertTrue(alarm.triggerAtTime >= start + AlarmManager.INTERVAL_HALF_DAY);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // With no dates recorded, the boost reminder is posted under id 0.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertOnlyReminder(0, "Tap to boost your phone", "Your phone has not been boosted for a while", BoostActivity.class);

        // A boost one minute ago counts as recent, so the reminder moves on to cleaning, under id
        // 1.
        BoostPrefs.getInstance().setBoostDate(app, System.currentTimeMillis() - 60_000);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertOnlyReminder(1, "Tap to clean the cache", "Your cache has not been cleaned for a while", CleanMemoryActivity.class);

        // Once both dates are recent, a firing posts nothing.
        CleanMemoryPrefs.getInstance().setCleanMemoryDate(app, System.currentTimeMillis() - 60_000);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
    }
}
