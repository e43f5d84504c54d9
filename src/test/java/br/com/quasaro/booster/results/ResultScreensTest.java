/*
 * Exercises the CPU cooler, battery saver and boost flows through to their result screens, plus
 * the function cards, sharing, rating and rate prompts those screens share. Each test stubs the
 * phone side itself: a sticky battery broadcast set before every test, WebView page-finish
 * callbacks, and the looper clock advanced in steps so posted delays and animations run. Units are
 * picked through Phone.chooseUnit before a result screen is built. Helpers check that exactly one
 * of the six cards is hidden, parse shown readings with a regex and a tolerance, and read started
 * activities from the shadow. Results are rebuilt from those captured intents.
 */
package br.com.quasaro.booster.results;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.preferences.BoostPrefs;
import br.com.quasaro.booster.preferences.CpuTemperaturePrefs;
import br.com.quasaro.booster.preferences.MoreBatteryPrefs;
import br.com.quasaro.booster.views.activities.AntivirusActivity;
import br.com.quasaro.booster.views.activities.AntivirusResultActivity;
import br.com.quasaro.booster.views.activities.BoostActivity;
import br.com.quasaro.booster.views.activities.CPUTemperatureActivity;
import br.com.quasaro.booster.views.activities.CleanMemoryActivity;
import br.com.quasaro.booster.views.activities.MainActivity;
import br.com.quasaro.booster.views.activities.MakeBoostActivity;
import br.com.quasaro.booster.views.activities.MoreBatteryActivity;
import br.com.quasaro.booster.views.activities.ResultCPUTemperatureActivity;
import br.com.quasaro.booster.views.activities.ResultMoreBatteryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CPU cooler, battery saver and boost results, their function cards, and leaving them. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    private static final String STORE = "market://details?id=br.com.quasaro.booster";
    /**
     * The six function cards on each result screen; assertOnlyCardHidden expects exactly one GONE
     * and the rest VISIBLE.
     */
    private static final int[] CARDS = {R.id.cpu_temperature_card, R.id.clean_memory_card, R.id.more_battery_card,
            R.id.boost_card, R.id.antivirus_card, R.id.applock_card};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void battery() {
        // Runs before each test so every screen finds a battery broadcast; a test that sends
        // another replaces this sticky one.
        Phone.battery(45, 50, 305); // 90 %, 30.5 ºC
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due within it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Advances the clock frame by frame, so animations see the time pass. */
    private static void frames(long ms) {
        // Steps of 16 ms, about one 60 fps frame; for 1000 ms, t takes 63 values from 0 to 992, so
        // the clock moves 1008 ms.
        for (long t = 0; t < ms; t += 16) {
            idle(16);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("expected " + expected.getSimpleName() + " to start", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The host's part: the animation page of the WebView finishes loading. */
    private static void pageFinishes(Activity activity) {
        // Expects the content view's first child to wrap the WebView as its own first child; any
        // other nesting makes a cast fail.
        ViewGroup wrapper = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) wrapper.getChildAt(0);
        // Calls the installed client's callback directly, standing in for a page load that the
        // shadow WebView does not perform.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
    }

    /** The page finishes loading, then its delay runs. */
    private static void pageFinishesAndAnimationRuns(Activity activity) {
        pageFinishes(activity);
        // Nothing is started at 4100 ms, and the screen is finishing by 4300 ms, so the delay lies
        // between those two times.
        idle(4100);
        assertNull("result opened before the 4.2 s animation", shadowOf(activity).getNextStartedActivity());
        idle(200);
        assertTrue(activity.isFinishing());
    }

    private static void assertOnlyCardHidden(Activity host, int hidden) {
        for (int card : CARDS) {
            assertEquals(host.getResources().getResourceEntryName(card), card == hidden ? View.GONE : View.VISIBLE,
                    host.findViewById(card).getVisibility());
        }
    }

    /** A number with at most {@code decimals} decimals, within 0.1 of {@code expected}, then the unit. */
    private static void assertReading(String shown, double expected, String unit, int decimals) {
        // Digits, an optional point with 1 to decimals digits, then the literal unit: with 1
        // decimal, "86.9ºF" matches with 86.9, while "86.95ºF" does not match.
        Matcher m = Pattern.compile("(\\d+(\\.\\d{1," + decimals + "})?)" + Pattern.quote(unit)).matcher(shown);
        assertTrue("shown " + shown + " for " + expected + unit, m.matches());
        assertEquals(shown, expected, Double.parseDouble(m.group(1)), 0.1);
    }

    @Test
    public void cpuCoolerStoresAReadingThatTheResultShowsInTheUnitChosenInSettings() {
        CPUTemperatureActivity cooler = Robolectric.buildActivity(CPUTemperatureActivity.class).setup().get();
        pageFinishesAndAnimationRuns(cooler);
        Intent result = nextStarted(cooler, ResultCPUTemperatureActivity.class);
        float celsius = CpuTemperaturePrefs.getInstance().getLastCpuTemperatureSize(app);
        // The value stored by the cooler must lie in [0.8, 2.8) and be marked recent.
        assertTrue("reading " + celsius, celsius >= 0.8f && celsius < 2.8f);
        assertTrue(CpuTemperaturePrefs.getInstance().isCpuTemperatureRecent(app));

        // The result shows the stored value converted: for 1.75 that is 1.75 ºC, 35.15 ºF and
        // 274.75 K, with Kelvin at +273.
        double[] expected = {celsius, celsius * 1.8 + 32, celsius + 273};
        String[] units = {"\u00baC", "\u00baF", "K"};
        for (int unit = 0; unit < 3; unit++) {
            Phone.chooseUnit(unit);
            // Each pass picks the unit on a new Settings screen, then builds a fresh result from
            // the captured intent; 9 decimals lets any precision through.
            ResultCPUTemperatureActivity screen = Robolectric.buildActivity(ResultCPUTemperatureActivity.class, result).setup().get();
            assertOnlyCardHidden(screen, R.id.cpu_temperature_card);
            assertReading(text(screen, R.id.result_cpu_temperature), expected[unit], units[unit], 9);
        }
    }

    @Test
    public void batterySaverTurnsTheLevelIntoMinutesAndASecondOpenGoesStraightToTheResult() {
        Phone.battery(30, 100, 305); // 30 %: from 22 to 45 minutes
        MoreBatteryActivity saver = Robolectric.buildActivity(MoreBatteryActivity.class).setup().get();
        // The gain is stored during setup, before the animation, so it can be read at once.
        int minutes = MoreBatteryPrefs.getInstance().getLastMoreBatterySize(app);
        assertTrue("gain " + minutes, minutes >= 22 && minutes <= 45);
        pageFinishesAndAnimationRuns(saver);
        Intent result = nextStarted(saver, ResultMoreBatteryActivity.class);

        ResultMoreBatteryActivity screen = Robolectric.buildActivity(ResultMoreBatteryActivity.class, result).setup().get();
        assertEquals(minutes + "m", text(screen, R.id.result_battery_time));
        assertOnlyCardHidden(screen, R.id.more_battery_card);

        // A second open finishes at once and goes to the result, leaving the stored minutes as
        // they were.
        MoreBatteryActivity again = Robolectric.buildActivity(MoreBatteryActivity.class).setup().get();
        assertTrue(again.isFinishing());
        nextStarted(again, ResultMoreBatteryActivity.class);
        assertEquals(minutes, MoreBatteryPrefs.getInstance().getLastMoreBatterySize(app));
    }

    @Test
    public void coolerAndSaverLeftDuringTheAnimationOpenNoResult() {
        // Leaving after 1 s, destroying the screen and idling 5 s, past the 4.2 s delay, must
        // start nothing, and the cooler reading must not become recent.
        for (Class<? extends Activity> type : Arrays.asList(CPUTemperatureActivity.class, MoreBatteryActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            pageFinishes(screen.get());
            idle(1000);
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
            idle(5000);
            assertNull(type.getSimpleName(), shadowOf(screen.get()).getNextStartedActivity());
        }
        assertFalse(CpuTemperaturePrefs.getInstance().isCpuTemperatureRecent(app));
    }

    @Test
    public void boostResultShowsTheLastBoostSizeAfterTheRocketOrAtOnce() {
        // 150 × 1024 × 1024 bytes must show as "150 MB".
        BoostPrefs.getInstance().setLastBoostSize(app, 150L * 1024 * 1024);
        // With the choreographer paused, the frames() steps drive the rocket: the result is still
        // hidden after 1 s and shown after 2 s.
        ShadowChoreographer.setPaused(true); // animation frames follow the looper clock
        MakeBoostActivity rocket = Robolectric.buildActivity(MakeBoostActivity.class,
                new Intent().putExtra("showResult", false)).setup().get();
        assertEquals(View.GONE, rocket.findViewById(R.id.resultLayout).getVisibility());
        assertEquals(View.GONE, rocket.findViewById(R.id.appBar).getVisibility());
        assertEquals(View.VISIBLE, rocket.findViewById(R.id.logo).getVisibility());
        frames(1000);
        assertEquals(View.GONE, rocket.findViewById(R.id.resultLayout).getVisibility());
        frames(1000);
        assertEquals(View.VISIBLE, rocket.findViewById(R.id.resultLayout).getVisibility());
        assertEquals(View.VISIBLE, rocket.findViewById(R.id.appBar).getVisibility());
        assertEquals(View.GONE, rocket.findViewById(R.id.logo).getVisibility());
        assertOnlyCardHidden(rocket, R.id.boost_card);

        // showResult true skips the rocket: the logo is gone and the result shows straight away.
        MakeBoostActivity atOnce = Robolectric.buildActivity(MakeBoostActivity.class,
                new Intent().putExtra("showResult", true)).setup().get();
        assertEquals(View.GONE, atOnce.findViewById(R.id.logo).getVisibility());
        assertOnlyCardHidden(atOnce, R.id.boost_card);

        assertEquals("150 MB", text(atOnce, R.id.result_boost_size));
        assertEquals("150 MB", text(rocket, R.id.result_boost_size));
    }

    @Test
    public void resultCardsShowBatteryAndTemperatureInTheChosenUnitAndHideTheFunctionJustRun() {
        // The temperature shown is the broadcast's 30.5 ºC: 303.5 K at +273 and 30.5 × 1.8 + 32 =
        // 86.9 ºF; the stored 1.75 only supplies the cooler result's own reading.
        CpuTemperaturePrefs.getInstance().setLastCpuTemperatureSize(app, 1.75f);
        Object[][] hosts = { // screen, extra, hidden card, unit picked in Settings, expected reading
                {ResultCPUTemperatureActivity.class, false, R.id.cpu_temperature_card, 0, 30.5, "\u00baC"},
                {ResultMoreBatteryActivity.class, false, R.id.more_battery_card, 2, 303.5, "K"},
                {MakeBoostActivity.class, true, R.id.boost_card, 1, 86.9, "\u00baF"}};
        for (Object[] host : hosts) {
            Phone.chooseUnit((Integer) host[3]);
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) host[0],
                    new Intent().putExtra("showResult", (Boolean) host[1])).setup().get();
            assertOnlyCardHidden(screen, (Integer) host[2]);
            assertEquals("90%", text(screen, R.id.batteryPercent));
            assertReading(text(screen, R.id.temperature), (Double) host[4], (String) host[5], 1);
        }
    }

    /**
     * Submit starts disabled; the RatingBar is found by descending first children of the custom
     * panel, then rated and submitted.
     */
    private static void rate(Activity host, int stars) {
        host.findViewById(R.id.rateNowButton).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse("submit before any star", submit.isEnabled());
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.custom);
        while (!(content.getChildAt(0) instanceof RatingBar)) {
            content = (ViewGroup) content.getChildAt(0);
        }
        ((RatingBar) content.getChildAt(0)).setRating(stars);
        submit.performClick();
        idle(0);
    }

    @Test
    public void resultCardsShareRateAndOpenTheOtherFunctionsAndTheAppLock() {
        MakeBoostActivity host = Robolectric.buildActivity(MakeBoostActivity.class,
                new Intent().putExtra("showResult", true)).setup().get();
        host.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=br.com.quasaro.booster"));

        // Five stars open the store page, while four open a mail compose intent.
        rate(host, 5);
        assertEquals(STORE, shadowOf(host).getNextStartedActivity().getDataString());
        rate(host, 4);
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app.example", mail.getDataString());

        // Each card button must start its function's screen, and the host is finishing after them.
        Object[][] cards = {{R.id.coolDownButton, CPUTemperatureActivity.class}, {R.id.cleanMemoryButton, CleanMemoryActivity.class},
                {R.id.optmizeBatteryButton, MoreBatteryActivity.class}, {R.id.antivirusButton, AntivirusActivity.class}};
        for (Object[] card : cards) {
            host.findViewById((Integer) card[0]).performClick();
            nextStarted(host, (Class<?>) card[1]);
        }
        assertTrue(host.isFinishing());
        host.findViewById(R.id.appLockButton).performClick();
        // App lock opens MainActivity with from_result 3, where -1 would mean the extra is
        // missing.
        assertEquals(3, nextStarted(host, MainActivity.class).getIntExtra("from_result", -1));

        // Built without an intent; its boost card button starts BoostActivity.
        ResultMoreBatteryActivity other = Robolectric.buildActivity(ResultMoreBatteryActivity.class).setup().get();
        other.findViewById(R.id.boostButton).performClick();
        nextStarted(other, BoostActivity.class);
    }

    /** Back on {@code screen} shows a new rate prompt; "No" closes it, after ticking "don't ask again" if {@code optOut}. */
    private static void backAndDecline(Activity screen, boolean optOut) {
        // Captured so assertNotSame can prove that back made a new prompt, not that an earlier one
        // is still the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, prompt);
        assertTrue(prompt.isShowing());
        if (optOut) {
            // Ticking this box before "No" records the opt-out checked at the end of the test.
            prompt.findViewById(R.id.checkbox).performClick();
        }
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingAResultScreenAsksForARatingUntilTheUserOptsOut() {
        CpuTemperaturePrefs.getInstance().setLastCpuTemperatureSize(app, 1.75f);
        ResultCPUTemperatureActivity screen = Robolectric.buildActivity(ResultCPUTemperatureActivity.class).setup().get();
        // Up shows the prompt; "Yes" opens the store and the screen stays open.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(STORE, shadowOf(screen).getNextStartedActivity().getDataString());
        assertFalse(screen.isFinishing());
        backAndDecline(screen, false);

        // Opting out on the antivirus result also silences the CPU result below, so the opt-out is
        // shared across result screens.
        backAndDecline(Robolectric.buildActivity(AntivirusResultActivity.class).setup().get(), true);

        // The dialog count before back proves that no prompt appears and the screen simply
        // finishes.
        int shown = ShadowDialog.getShownDialogs().size();
        ResultCPUTemperatureActivity again = Robolectric.buildActivity(ResultCPUTemperatureActivity.class).setup().get();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertEquals("no prompt after opting out", shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void boostScreenClosesWithAToastWhenABoostIsRecent() {
        // A boost one minute ago counts as recent, so the boost screen closes at once with a
        // toast.
        BoostPrefs.getInstance().setBoostDate(app, System.currentTimeMillis() - 60_000);
        BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
        assertTrue(boost.isFinishing());
        assertEquals("Your phone is already optimized", ShadowToast.getTextOfLatestToast());
    }
}
