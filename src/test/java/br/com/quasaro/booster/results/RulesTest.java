/*
 * Robolectric tests that drive the preference singletons and the battery screens, sharing one
 * application context in app. The first test walks six stored dates. It sets each date just inside
 * and then just past five minutes, and after each step reads all six recency flags to see that
 * only the matching one reacts. The second test fakes battery levels through Phone.battery and
 * runs MoreBatteryActivity six times per level, holding each recorded gain to that level's bounds.
 * It then parses the hours-and-minutes text on ResultMoreBatteryActivity back into minutes and
 * checks DurationFormatter on three fixed values.
 */
package br.com.quasaro.booster.results;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.LongConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.preferences.BoostPrefs;
import br.com.quasaro.booster.preferences.CleanMemoryPrefs;
import br.com.quasaro.booster.preferences.CpuTemperaturePrefs;
import br.com.quasaro.booster.preferences.MoreBatteryPrefs;
import br.com.quasaro.booster.utils.DurationFormatter;
import br.com.quasaro.booster.views.activities.MoreBatteryActivity;
import br.com.quasaro.booster.views.activities.ResultMoreBatteryActivity;

import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the result screens and reminders rest on: recency windows and battery minutes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Robolectric's application, the context every preference call in the lambdas below reads and
     * writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachRecencyWindowLastsFiveMinutesAndKeepsItsOwnDate() {
        // Setters and flags pair by index: set[i] and recent[i] must name the same stored date, or
        // the cross-check below fails.
        LongConsumer[] set = {
                d -> BoostPrefs.getInstance().setAnalysisBoostDate(app, d),
                d -> BoostPrefs.getInstance().setBoostDate(app, d),
                d -> CleanMemoryPrefs.getInstance().setAnalysisCleanMemoryDate(app, d),
                d -> CleanMemoryPrefs.getInstance().setCleanMemoryDate(app, d),
                d -> CpuTemperaturePrefs.getInstance().setCpuTemperatureDate(app, d),
                d -> MoreBatteryPrefs.getInstance().setMoreBatteryDate(app, d)};
        BooleanSupplier[] recent = {
                () -> BoostPrefs.getInstance().isAnalysisBoostRecent(app),
                () -> BoostPrefs.getInstance().isBoostRecent(app),
                () -> CleanMemoryPrefs.getInstance().isAnalysisCleanMemoryRecent(app),
                () -> CleanMemoryPrefs.getInstance().isCleanMemoryRecent(app),
                () -> CpuTemperaturePrefs.getInstance().isCpuTemperatureRecent(app),
                () -> MoreBatteryPrefs.getInstance().isMoreBatteryRecent(app)};
        for (int i = 0; i < set.length; i++) {
            // 4 × 60,000 + 55,000 = 295,000 ms, so the date lies 4 min 55 s back, just inside the
            // window.
            set[i].accept(System.currentTimeMillis() - 4 * 60_000 - 55_000);
            for (int j = 0; j < set.length; j++) {
                // Only window i may read as recent. Windows set in earlier passes were pushed past
                // five minutes by the step below, which is why that step must stay inside the
                // loop.
                assertEquals("window " + j + " after setting " + i, i == j, recent[j].getAsBoolean());
            }
            // 5 × 60,000 + 5,000 = 305,000 ms, 5 min 5 s back, just outside the window.
            set[i].accept(System.currentTimeMillis() - 5 * 60_000 - 5_000);
            assertEquals("window " + i + " past five minutes", false, recent[i].getAsBoolean());
        }
    }

    @Test
    public void batteryGainStaysWithinTheBoundsOfItsLevelAndShowsAsHoursAndMinutes() {
        // Each triple is a level and the least and most minutes the screen may record there:
        // anything from 0 to 108 at 60 %, and exactly 0 when full.
        int[][] levels = {{10, 6, 12}, {30, 22, 45}, {60, 0, 108}, {90, 72, 90}, {100, 0, 0}}; // level, min, max
        // An optional "Nh", an optional space and an optional "Nm": "2h 15m" gives groups 2 and
        // 15, while "1h" leaves group 2 null.
        Pattern duration = Pattern.compile("(?:(\\d+)h)? ?(?:(\\d+)m)?");
        for (int[] level : levels) {
            Phone.battery(level[0], 100, 300);
            int minutes = -1;
            // Six setups per level, so several recorded values, not one, are held to the bounds.
            for (int run = 0; run < 6; run++) {
                // Moving the date back to 0 puts the previous setup's date outside the five-minute
                // window before the next setup runs.
                MoreBatteryPrefs.getInstance().setMoreBatteryDate(app, 0);
                Robolectric.buildActivity(MoreBatteryActivity.class).setup();
                minutes = MoreBatteryPrefs.getInstance().getLastMoreBatterySize(app);
                assertTrue(minutes + " minutes at " + level[0] + " %", minutes >= level[1] && minutes <= level[2]);
            }
            // The result screen is built after the sixth run, so it must show the value that run
            // recorded, still held in minutes.
            ResultMoreBatteryActivity result = Robolectric.buildActivity(ResultMoreBatteryActivity.class).setup().get();
            String shown = ((TextView) result.findViewById(R.id.result_battery_time)).getText().toString().trim();
            Matcher m = duration.matcher(shown);
            assertTrue(shown, m.matches());
            int hours = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
            // Hours times 60 plus minutes, with a missing part counting as 0: "2h 15m" gives 135.
            assertEquals(shown, minutes, hours * 60 + (m.group(2) == null ? 0 : Integer.parseInt(m.group(2))));
        }
        assertEquals("2h 15m", DurationFormatter.formatDuration(135));
        // Trimmed, since a 60-minute value has no minutes part and may carry a space after "1h".
        assertEquals("1h", DurationFormatter.formatDuration(60).trim());
        assertEquals("59m", DurationFormatter.formatDuration(59));
    }
}
