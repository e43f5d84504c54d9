/*
 * Robolectric tests of app locking as the user meets it: the app lock section asking for usage
 * access, the pattern check that guards the list, locking apps from the list, and
 * ForegroundToastService covering a locked app with the unlock screen. Helpers open the section
 * and wait for its list loader, feed fake foreground events to the shadow UsageStatsManager, and
 * drain the activities and services the shadows have recorded so that each assertion sees only
 * what the step before it started. The patterns and the draw, cells and store helpers come from
 * PatternLockTest, so both classes enter and save patterns the same way.
 */
package br.com.quasaro.applock;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import br.com.quasaro.applock.model.AppInfo;
import br.com.quasaro.applock.services.AppLockManager;
import br.com.quasaro.applock.services.ForegroundToastService;
import br.com.quasaro.applock.views.activities.GestureCheckActivity;
import br.com.quasaro.applock.views.activities.GestureUnlockActivity;
import br.com.quasaro.applock.views.widget.LockPatternView;
import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.MainActivity;

import static br.com.quasaro.applock.PatternLockTest.A;
import static br.com.quasaro.applock.PatternLockTest.B;
import static br.com.quasaro.applock.PatternLockTest.cells;
import static br.com.quasaro.applock.PatternLockTest.draw;
import static br.com.quasaro.applock.PatternLockTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * These package names exist only as strings; only MAIL is registered with the package manager,
     * and only in the list test.
     */
    private static final String MAIL = "com.example.mail";
    private static final String NOTES = "com.example.notes";
    private static final String LAUNCHER = "com.example.launcher";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counter that makes each fake usage event's timestamp later than the one before.
     */
    private long eventCount;

    /**
     * Runs the main-looper tasks that fall due within the given time, moving the paused clock
     * forward, so delayed posts get a chance to run.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Opens the app as the result card does, on the app lock section. The main looper waits for
     * the result the list loader's background thread posts, then delivers it.
     */
    private static ActivityController<MainActivity> openAppLockSection() {
        // setup takes the activity through create, start and resume; the extra 3 picks the app
        // lock entry from MainActivity's SECTION_ITEMS.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("from_result", MainActivity.SECTION_APP_LOCK)).setup();
        ListView list = main.get().findViewById(R.id.listView);
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // Up to 30 rounds: poll waits up to a second for a message posted from another thread, and
        // idle runs it. The loop ends as soon as the list has an adapter.
        for (int i = 0; i < 30 && list.getAdapter() == null; i++) {
            looper.poll(1000);
            looper.idle();
        }
        // A further 100 ms lets short delayed posts that follow the load run before the test
        // looks.
        idleFor(100);
        return main;
    }

    /**
     * Drains the activities started so far and returns the class name of the last one.
     */
    private String lastStarted(ShadowActivity activity) {
        String last = null;
        // An intent without a component, such as the usage access settings action, is reported by
        // its action.
        for (Intent i; (i = activity.getNextStartedActivity()) != null; )
            last = i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
        return last;
    }

    private void foreground(String packageName) {
        // Each event is stamped a minute back plus the counter, so it is in the past yet later
        // than the previous event; the third call stamps now minus 59997 ms. The 1.5 s idle then
        // lets delayed work posted by the service pick the event up.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(packageName,
                System.currentTimeMillis() - 60000 + ++eventCount, UsageEvents.Event.MOVE_TO_FOREGROUND);
        idleFor(1500);
    }

    /**
     * The package the next unlock screen opened for, or null when none was opened.
     */
    private String unlockScreenOpened() {
        String packageName = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents for other screens are skipped; if several unlock screens were started, the
            // package of the last one drained is returned.
            if (GestureUnlockActivity.class.getName().equals(i.getComponent().getClassName()))
                packageName = i.getStringExtra("lock_package_name");
        }
        return packageName;
    }

    /**
     * Starts the service from a screen of the app, as the app lock section does.
     */
    private void startService() {
        // start only records the service intent in Robolectric, so the next line builds the
        // service from that recorded intent and calls onCreate on it.
        ForegroundToastService.start(Robolectric.buildActivity(MainActivity.class).setup().get());
        Robolectric.buildService(ForegroundToastService.class, shadowOf(app).getNextStartedService()).create();
    }

    @Test
    public void appLockSectionAsksForUsageAccessThenStartsTheServiceAndPatternCheck() {
        // MODE_IGNORED makes usage access look denied to the section when it loads.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<MainActivity> section = openAppLockSection();
        MainActivity main = section.get();
        // The usage access dialog; while it shows, the pattern check must not have been started.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(GestureCheckActivity.class.getName().equals(lastStarted(shadowOf(main))));

        // The positive button starts the usage access settings screen for a result; idle lets the
        // click's posted work finish first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        // Forgets what the first load started, so only what the return from settings starts is left.
        lastStarted(shadowOf(main));
        while (shadowOf(app).getNextStartedService() != null) ;
        // Access is granted before the result arrives. The result code is RESULT_CANCELED, so the
        // test expects the section to go on from the granted mode alone.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);

        // No new dialog appears on the return: the latest dialog is still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(ForegroundToastService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(GestureCheckActivity.class.getName(), lastStarted(shadowOf(main)));

        // Back from the check with the right pattern, the list is shown and not covered again.
        section.pause().stop().restart().start().resume();
        // Drained at the check assertion above, so null means the restart started nothing new.
        assertNull(lastStarted(shadowOf(main)));
    }

    @Test
    public void patternCheckLeftWithBackIsAskedAgainWhenTheListIsBackButNotOncePassed() {
        // With a pattern saved, the section's check asks for it rather than sending the user to
        // create one.
        store().savePattern(cells(A));
        ActivityController<MainActivity> section = openAppLockSection();
        ShadowActivity main = shadowOf(section.get());
        assertEquals(GestureCheckActivity.class.getName(), lastStarted(main));
        // One intent builds both check screens below and is the one the results are delivered for.
        Intent intent = new Intent(section.get(), GestureCheckActivity.class);

        // Back on the check sends the user home; the list, back in front, asks again
        ActivityController<GestureCheckActivity> check = Robolectric.buildActivity(GestureCheckActivity.class, intent).setup();
        check.get().onBackPressed();
        check.pause().stop();
        // Back on the check starts an intent with the home category.
        assertTrue(shadowOf(check.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        section.pause().stop().restart().start();
        // The result is delivered after start and before resume, the order in which the system
        // returns to an activity with a result.
        main.receiveResult(intent, shadowOf(check.get()).getResultCode(), null);
        section.resume();
        assertEquals(GestureCheckActivity.class.getName(), lastStarted(main));

        // Once the right pattern is drawn, the list is not covered again
        check = Robolectric.buildActivity(GestureCheckActivity.class, intent).setup();
        draw((LockPatternView) check.get().findViewById(R.id.gesturepwd_unlock_lockview), A);
        // Drawing the saved pattern finishes the check; the section, given its result, does not
        // start it again.
        assertTrue(check.get().isFinishing());
        section.pause().stop().restart().start();
        main.receiveResult(intent, shadowOf(check.get()).getResultCode(), null);
        section.resume();
        assertNull(lastStarted(main));
    }

    @Test
    public void tappingAnAppInTheListLocksItAndTappingAgainUnlocksIt() {
        // A launcher activity for MAIL is registered so that MAIL appears in the app list.
        ComponentName mail = new ComponentName(MAIL, MAIL + ".Inbox");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        ListView list = openAppLockSection().get().findViewById(R.id.listView);
        int row = 0;
        // Finds the row MAIL was loaded into, since the list holds other apps as well.
        while (!MAIL.equals(((AppInfo) list.getItemAtPosition(row)).getPackageName()))
            row++;

        // Both position and id are passed as the row index.
        list.performItemClick(list.getChildAt(row), row, row);
        idleFor(100);
        assertTrue(new AppLockManager(app).isPackageLocked(MAIL));
        ImageView padlock = list.getChildAt(row).findViewById(R.id.imageView);
        // The padlock is checked by the resource its drawable was created from: grey locked after
        // the first tap, grey open after the second.
        assertEquals(R.drawable.ic_lock_grey600_24dp, shadowOf(padlock.getDrawable()).getCreatedFromResId());

        list.performItemClick(list.getChildAt(row), row, row);
        idleFor(100);
        assertFalse(new AppLockManager(app).isPackageLocked(MAIL));
        padlock = list.getChildAt(row).findViewById(R.id.imageView);
        assertEquals(R.drawable.ic_lock_open_grey600_24dp, shadowOf(padlock.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void serviceCoversALockedAppBroughtToTheForeground() {
        // Locked through the manager before the service starts, with no pattern saved in this
        // test.
        new AppLockManager(app).lockPackage(MAIL);
        startService();
        foreground(MAIL);
        assertEquals(MAIL, unlockScreenOpened());
    }

    @Test
    public void unlockScreenLetsTheAppThroughOnTheRightPatternAndBackGoesHome() {
        store().savePattern(cells(A));
        Intent intent = new Intent(app, GestureUnlockActivity.class).putExtra("lock_package_name", MAIL);
        GestureUnlockActivity unlock = Robolectric.buildActivity(GestureUnlockActivity.class, intent).setup().get();
        LockPatternView view = unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        // B is not the saved pattern, so the screen stays open.
        draw(view, B);
        assertFalse(unlock.isFinishing());
        draw(view, A);
        assertTrue(unlock.isFinishing());
        // The unlock screen remembers which package the right pattern let through.
        assertEquals(MAIL, unlock.getLastUnlockPackage());

        GestureUnlockActivity again = Robolectric.buildActivity(GestureUnlockActivity.class, intent).setup().get();
        again.onBackPressed();
        // Back does not return to the locked app: home is started and the screen finishes.
        assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(again.isFinishing());
    }

    @Test
    public void serviceSkipsOwnUnlockedAndJustUnlockedAppsButCoversThemWhenBroughtBack() {
        store().savePattern(cells(A));
        new AppLockManager(app).lockPackage(MAIL);
        // Own screens, the unlock screen among them, are never covered, even with this app locked.
        new AppLockManager(app).lockPackage(app.getPackageName());
        new AppLockManager(app).lockPackage(NOTES); // locked, then unlocked again
        new AppLockManager(app).lockPackage(NOTES);
        startService();
        foreground(app.getPackageName());
        foreground(NOTES);
        // Neither this app's own package, although locked, nor NOTES, now unlocked, opened an
        // unlock screen.
        assertNull(unlockScreenOpened());

        foreground(MAIL);
        assertEquals(MAIL, unlockScreenOpened());
        Intent intent = new Intent(app, GestureUnlockActivity.class).putExtra("lock_package_name", MAIL);
        GestureUnlockActivity unlock = Robolectric.buildActivity(GestureUnlockActivity.class, intent).setup().get();
        // The right pattern marks MAIL as just unlocked, so bringing MAIL forward again opens
        // nothing.
        draw((LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview), A);
        foreground(MAIL);
        assertNull(unlockScreenOpened());

        // Once the user has left it, the app is locked again.
        foreground(LAUNCHER);
        foreground(MAIL);
        assertEquals(MAIL, unlockScreenOpened());
    }
}
