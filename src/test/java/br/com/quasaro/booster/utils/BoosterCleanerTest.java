/*
 * Each test fakes installed apps with data and cache sizes, plus recent use or running processes,
 * through Phone's helpers. It then drives the booster chain (BoostActivity, AnalysisBoostActivity,
 * MakeBoostActivity) or the cleaner chain (CleanMemoryActivity, AnalysisCleanMemoryActivity,
 * MakeCleanMemoryActivity). Each screen is opened from the intent the one before it started.
 * Assertions read list rows, size cells and the values the screens write to the default shared
 * preferences. Further tests cover the size filter's bounds, a boost date ahead of the clock, and
 * where the app list comes from with and without usage access.
 */
package br.com.quasaro.booster.utils;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.usage.UsageEvents;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.AnalysisBoostActivity;
import br.com.quasaro.booster.views.activities.AnalysisCleanMemoryActivity;
import br.com.quasaro.booster.views.activities.BoostActivity;
import br.com.quasaro.booster.views.activities.CleanMemoryActivity;
import br.com.quasaro.booster.views.activities.MakeBoostActivity;
import br.com.quasaro.booster.views.activities.MakeCleanMemoryActivity;

import static br.com.quasaro.booster.utils.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The booster and the cache cleaner, from their scans to their result screens. */
@RunWith(RobolectricTestRunner.class)
public class BoosterCleanerTest {

    @Before
    public void setUp() {
        // Frames wait for the test to move the clock: the booster's ring animation never ends
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The default preferences, where the screens store boost_date, last_boost_size, cleaned_apps
     * and last_clean_size.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The packages BoostActivity shows, 350 ms each, until it moves on. */
    private List<String> boost(BoostActivity activity) {
        List<String> shown = new ArrayList<>();
        // One entry per 350 ms step, with repeats kept; the cap of 20 ends the loop should the
        // activity never finish.
        while (!activity.isFinishing() && shown.size() < 20) {
            shown.add(text(activity, R.id.packageName));
            idle(350);
        }
        return shown;
    }

    @Test
    public void boosterStepsThroughAllAppsListsTheirDataAndRecordsTheBoost() {
        install("com.quasar.game", "Space Game", 150_000_000, 40_000_000);
        install("com.quasar.chat", "Chat", 20_000_000, 5_000_000);
        // Video's 250,000,000 bytes are over the 200,000,000 bound and Clock has 0, so neither
        // reaches the analysis list.
        install("com.quasar.video", "Video", 250_000_000, 10_000_000);
        install("com.quasar.clock", "Clock", 0, 0);
        // A system app with 8,000,000 data bytes and 1,000,000 cache; it is still stepped through
        // and listed.
        install("com.android.settings", "Settings", true, 0, 1000, 8_000_000, 1_000_000, 0);
        usedRecently("com.quasar.game", "com.quasar.chat", "com.quasar.video", "com.quasar.clock", "com.android.settings");

        // Android 5.1+ lists no other running process: the booster steps through every app
        BoostActivity boost = start(BoostActivity.class);
        List<String> shown = boost(boost);
        // Sorted, since only which packages appeared is checked, not the order of the steps.
        shown.sort(null);
        assertEquals(Arrays.asList("com.android.settings", "com.quasar.chat", "com.quasar.clock", "com.quasar.game",
                "com.quasar.video"), shown);
        // The rings stop with it
        Set<Float> ring = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            idle(100);
            ring.add(boost.findViewById(R.id.ring1).getScaleX());
        }
        // Ten samples over one second of clock all give the same scale.
        assertEquals(1, ring.size());

        // Recently used apps with 0 < data < 200,000,000 bytes, largest first, all selected
        AnalysisBoostActivity analysis = analysed(open(shadowOf(boost).getNextStartedActivity()));
        ListView list = (ListView) analysis.findViewById(R.id.listView);
        // By data, largest first: 150, 20 and 8 million bytes.
        assertEquals(Arrays.asList("Space Game", "Chat", "Settings"), rows(list));
        // The first cell is the header, 40 + 5 + 1 million, the cache of the three listed apps;
        // the other cells are the rows' data sizes.
        assertEquals(Arrays.asList(size(46_000_000), size(150_000_000), size(20_000_000), size(8_000_000)),
                texts(list, R.id.size));

        long before = System.currentTimeMillis();
        analysis.findViewById(R.id.boostButton).performClick();
        assertTrue(prefs().getLong("boost_date", 0) >= before);
        // The boost size saved is the header's 46,000,000.
        assertEquals(46_000_000, prefs().getLong("last_boost_size", 0));
        Intent result = shadowOf(analysis).getNextStartedActivity();
        assertEquals(MakeBoostActivity.class.getName(), result.getComponent().getClassName());
        // The default passed is true, so this holds only if the extra is present and false.
        assertFalse(result.getBooleanExtra("showResult", true));
    }

    @Test
    public void cleanerScansRecentAppsListsTheirCacheAndShowsTheCleanedSize() {
        // A battery of 45 out of 50 shows as 90 %, and 305 as 30.5 ºC, on the clean screen below.
        battery(45, 50, 305);
        install("com.quasar.maps", "Maps", 90_000_000, 60_000_000);
        install("com.quasar.mail", "Mail", 30_000_000, 12_000_000);
        install("com.quasar.notes", "Notes", 5_000_000, 0);
        install("com.quasar.photos", "Photos", 300_000_000, 250_000_000);
        usedRecently("com.quasar.maps", "com.quasar.mail", "com.quasar.notes", "com.quasar.photos");

        // The 7 s scan shows each recently used app, then saves them and opens the analysis
        CleanMemoryActivity scan = start(CleanMemoryActivity.class);
        Set<String> shown = new HashSet<>();
        // Up to 80 steps of 100 ms, 8 s of clock, enough for the 7 s scan.
        for (int i = 0; i < 80 && !scan.isFinishing(); i++) {
            idle(100);
            shown.add(text(scan, R.id.packageName));
        }
        assertEquals(new HashSet<>(Arrays.asList("Maps", "Mail", "Notes", "Photos")), shown);
        // All four packages are saved, including Notes and Photos, which the analysis below leaves
        // out.
        assertEquals(new HashSet<>(Arrays.asList("com.quasar.maps", "com.quasar.mail", "com.quasar.notes",
                "com.quasar.photos")), prefs().getStringSet("cleaned_apps", null));

        // Apps with 0 < cache < 200,000,000 bytes, largest first; the header follows the selection
        AnalysisCleanMemoryActivity analysis = analysed(open(shadowOf(scan).getNextStartedActivity()));
        ListView list = (ListView) analysis.findViewById(R.id.listView);
        // Notes has no cache and Photos' 250,000,000 is over the bound. The header cell holds
        // Maps' 60 plus Mail's 12 million.
        assertEquals(Arrays.asList("Maps", "Mail"), rows(list));
        // The first check box in the list is the header's, which selects or clears every app.
        CheckBox all = (CheckBox) list.findViewById(R.id.checkbox);
        assertEquals(size(72_000_000), texts(list, R.id.size).get(0));
        all.performClick();
        assertEquals(size(0), texts(list, R.id.size).get(0));
        all.performClick();
        // The header row is no app
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(size(72_000_000), texts(list, R.id.size).get(0));
        // Row 2 is Mail, after the header and Maps; unselecting it drops the total to Maps'
        // 60,000,000.
        list.performItemClick(list.getChildAt(2), 2, 1);
        assertEquals(size(60_000_000), texts(list, R.id.size).get(0));
        // A tap on the row's check box does the same
        tap(list, 2, R.id.checkbox);
        assertEquals(size(72_000_000), texts(list, R.id.size).get(0));
        tap(list, 2, R.id.checkbox);
        assertEquals(size(60_000_000), texts(list, R.id.size).get(0));

        analysis.findViewById(R.id.cleanButton).performClick();
        // Only Maps was left selected, so its cache is the size saved.
        assertEquals(60_000_000, prefs().getLong("last_clean_size", 0));

        // MakeCleanMemoryActivity: after the vacuum animation, the cleaned size and the battery
        MakeCleanMemoryActivity clean = open(shadowOf(analysis).getNextStartedActivity());
        // Ten seconds of clock for the vacuum animation to end before its texts are read.
        idle(10_000);
        assertEquals(size(60_000_000), text(clean, R.id.result_clean_size));
        assertEquals("90%", text(clean, R.id.batteryPercent));
        assertEquals("30.5ºC", text(clean, R.id.temperature));
    }

    @Test
    public void boostAfterTheClockWentBackStillBoosts() {
        install("com.quasar.chat", "Chat", 20_000_000, 5_000_000);
        usedRecently("com.quasar.chat");
        // A boost date one hour, 3,600,000 ms, ahead of the clock.
        prefs().edit().putLong("boost_date", System.currentTimeMillis() + 3_600_000).apply();

        AnalysisBoostActivity analysis = analysed(start(AnalysisBoostActivity.class));
        analysis.findViewById(R.id.boostButton).performClick();
        assertEquals(MakeBoostActivity.class.getName(),
                shadowOf(analysis).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sizeFilterCountsEachStoredByteOnceAndKeepsZeroTo200MillionExclusive() {
        // As on Android, data bytes include the cache and the cache the external cache
        install("com.quasar.edge", "Edge", false, 0, 1000, 199_999_999, 199_999_999, 0);
        install("com.quasar.limit", "Limit", false, 0, 1000, 200_000_000, 200_000_000, 0);
        install("com.quasar.empty", "Empty", false, 0, 1000, 0, 0, 0);
        install("com.quasar.split", "Split", false, 0, 1000, 180_000_000, 150_000_000, 60_000_000);
        usedRecently("com.quasar.edge", "com.quasar.limit", "com.quasar.empty", "com.quasar.split");

        // Booster: cache and data, 180,000,000 for Split (not 330 or 240 million)
        ListView boost = (ListView) analysed(start(AnalysisBoostActivity.class)).findViewById(R.id.listView);
        assertEquals(Arrays.asList("Edge", "Split"), rows(boost));
        // Index 2 is Split: after the header comes Edge, whose 199,999,999 is larger.
        assertEquals(size(180_000_000), texts(boost, R.id.size).get(2));

        // Cleaner: all cache, 150,000,000 for Split (not 210 million); the header adds internal cache
        ListView clean = (ListView) analysed(start(AnalysisCleanMemoryActivity.class)).findViewById(R.id.listView);
        assertEquals(Arrays.asList("Edge", "Split"), rows(clean));
        // Edge's cache counts whole, and Split adds its 150,000,000 cache less the 60,000,000
        // external, which is 90,000,000.
        assertEquals(size(199_999_999 + 90_000_000), texts(clean, R.id.size).get(0));
    }

    @Test
    public void appsComeFromRunningProcessesOrWithUsageAccessFromTheLastDaysForegroundUse() {
        install("com.quasar.radio", "Radio", 10_000_000, 1_000_000);
        install("com.quasar.music", "Music", 20_000_000, 1_000_000);
        install("com.quasar.news", "News", 10_000_000, 1_000_000);
        install("com.quasar.shop", "Shop", 10_000_000, 1_000_000);
        // Android 5.0 and older list other processes: by package list, or named after the package
        processes(new RunningAppProcessInfo("system", 1000, null),
                new RunningAppProcessInfo("com.quasar.radio:player", 2000, new String[]{"com.quasar.radio"}),
                new RunningAppProcessInfo("com.quasar.music", 2001, null));
        // With usage access off, the list comes from the processes. "system" matches no installed
        // app, Radio is found through its package list and Music by its process name, while News
        // and Shop have no process.
        usageAccess(false);

        // In process order, Radio before Music.
        assertEquals(Arrays.asList("com.quasar.radio", "com.quasar.music"), boost(start(BoostActivity.class)));
        ListView running = (ListView) analysed(start(AnalysisBoostActivity.class)).findViewById(R.id.listView);
        // Sorted by data: Music's 20,000,000 before Radio's 10,000,000.
        assertEquals(Arrays.asList("Music", "Radio"), rows(running));

        // With usage access: the apps brought to the foreground in the last 24 hours
        usedRecently("com.quasar.news");
        usageEvent("com.quasar.shop", 60, UsageEvents.Event.MOVE_TO_BACKGROUND);
        usageEvent("com.quasar.radio", 2 * 24 * 60, UsageEvents.Event.MOVE_TO_FOREGROUND);
        ListView recent = (ListView) analysed(start(AnalysisBoostActivity.class)).findViewById(R.id.listView);
        // Shop's only event is a move to the background, and Radio's move to the foreground lies
        // two days back, so neither is listed. Music, still in the process list, is left out too.
        assertEquals(Arrays.asList("News"), rows(recent));
    }
}
