/*
 * Robolectric tests of the pattern screens and the pattern store: creating a pattern by drawing it
 * twice, checking it while counting wrong tries with timed lockouts, changing it from settings,
 * and keeping cell order. Patterns are entered by sending touch events over the cells of a
 * LockPatternView. A, B, draw, cells and store are package-private statics that AppLockTest also
 * uses. Each test reads and writes patterns through a PatternStore on the application, so a
 * pattern saved at the start of a test is the one the screens compare against.
 */
package br.com.quasaro.applock;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import br.com.quasaro.applock.views.activities.GestureCheckActivity;
import br.com.quasaro.applock.views.activities.GestureCreateActivity;
import br.com.quasaro.applock.views.activities.GestureUnlockActivity;
import br.com.quasaro.applock.views.widget.LockPatternView;
import br.com.quasaro.applock.views.widget.PatternStore;
import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Patterns are written as cell digits, row * 3 + column: "0125" is the top row, then the middle
 * right cell.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    /**
     * A has four cells, the shortest pattern the screens count.
     */
    static final String A = "0125";
    /**
     * B runs from bottom left up to middle left, across the middle row, then down to bottom right.
     */
    static final String B = "63458";

    /**
     * Drags a finger over the centres of the given cells, as the screen hands the touches on.
     */
    static void draw(LockPatternView view, String cells) {
        // Assumes square cells a third of the shorter side, with the grid centred. On a 600 by 900
        // view a cell is 200, the grid starts at y 150, and cell 5 (row 1, column 2) is touched at
        // x 500, y 450.
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        // One timestamp serves for every event of the drag.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '0';
            float x = (view.getWidth() - 3 * size) / 2 + size * (cell % 3 + 0.5f);
            float y = (view.getHeight() - 3 * size) / 2 + size * (cell / 3 + 0.5f);
            // The first cell gets ACTION_DOWN and each later cell ACTION_MOVE; ACTION_UP follows
            // at the last cell's position.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length() - 1)
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    static List<LockPatternView.Cell> cells(String cells) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        for (char c : cells.toCharArray())
            list.add(LockPatternView.Cell.of((c - '0') / 3, (c - '0') % 3));
        return list;
    }

    static PatternStore store() {
        // A new store on each call; the tests expect each one to see what another saved.
        return new PatternStore(RuntimeEnvironment.getApplication());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void firstCheckSendsToCreateWhereThePatternIsDrawnTwice() {
        // No pattern is saved in this test, so the check sends the user to create one.
        GestureCheckActivity check = Robolectric.buildActivity(GestureCheckActivity.class).setup().get();
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(GestureCreateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(check.isFinishing());
        // The list that asked for the check is let through
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(check).getResultCode());

        GestureCreateActivity create = Robolectric.buildActivity(GestureCreateActivity.class, next).setup().get();
        LockPatternView view = create.findViewById(R.id.gesturepwd_create_lockview);
        draw(view, A);
        // Nothing is saved after the first draw; only the second, matching draw saves it.
        assertFalse(store().hasPattern());
        draw(view, A);

        assertTrue(store().matches(cells(A)));
        assertEquals(GestureUnlockActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertTrue(create.isFinishing());
    }

    @Test
    public void createRejectsShortPatternsAndStartsOverAfterAMismatch() {
        GestureCreateActivity create = Robolectric.buildActivity(GestureCreateActivity.class).setup().get();
        LockPatternView view = create.findViewById(R.id.gesturepwd_create_lockview);
        View root = create.getWindow().getDecorView();

        // Three cells are one short of the minimum of four.
        draw(view, "012");
        assertEquals("Connect at least 4 dots. Try again.", text(root, R.id.gesturepwd_create_text));
        draw(view, A);
        // B after A is a mismatch, so nothing is saved.
        draw(view, B);
        assertEquals(create.getString(R.string.lockpattern_need_to_unlock_wrong), text(root, R.id.gesturepwd_create_text));
        assertFalse(store().hasPattern());
        // After the mismatch B is a new first choice, so B again confirms it.
        draw(view, B);
        draw(view, B);
        assertTrue(store().matches(cells(B)));
        assertTrue(create.isFinishing());
    }

    @Test
    public void checkCountsWrongPatternsOfFourCellsButNotShorterOnes() {
        store().savePattern(cells(A));
        GestureCheckActivity check = Robolectric.buildActivity(GestureCheckActivity.class).setup().get();
        LockPatternView view = check.findViewById(R.id.gesturepwd_unlock_lockview);
        View root = check.getWindow().getDecorView();

        // Three cells bring only a toast and are not counted, so after one wrong B four of five
        // tries are left.
        draw(view, "036");
        assertEquals(check.getString(R.string.password_short), ShadowToast.getTextOfLatestToast());
        draw(view, B);
        assertEquals("Wrong pattern, 4 tries left", text(root, R.id.gesturepwd_unlock_text));
        assertFalse(check.isFinishing());

        draw(view, A);
        assertTrue(check.isFinishing());
    }

    @Test
    public void fiveCountedMissesLockInputForAMinuteAndTheNextLockoutIsLonger() {
        store().savePattern(cells(A));
        GestureCheckActivity check = Robolectric.buildActivity(GestureCheckActivity.class).setup().get();
        LockPatternView view = check.findViewById(R.id.gesturepwd_unlock_lockview);

        // The fifth counted miss starts the first lockout, one minute long.
        for (int i = 0; i < 5; i++)
            draw(view, B);
        assertEquals("Too many wrong tries, wait 1 minutes", ShadowToast.getTextOfLatestToast());
        // After 2 s the view is disabled, so even the right pattern is ignored.
        idleFor(2000);
        assertFalse(view.isEnabled());
        draw(view, A);
        assertFalse(check.isFinishing());

        // 2 s plus 61 s is past the one-minute lockout, so input is enabled again.
        idleFor(61000);
        assertTrue(view.isEnabled());
        for (int i = 0; i < 5; i++)
            draw(view, B);
        // The second lockout doubles to two minutes, so the wait is 2 s plus 121 s.
        assertEquals("Too many wrong tries, wait 2 minutes", ShadowToast.getTextOfLatestToast());
        idleFor(2000 + 121000);
        draw(view, A);
        assertTrue(check.isFinishing());
    }

    @Test
    public void settingsChangesThePatternOnceTheOldOneIsDrawn() {
        store().savePattern(cells(A));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The change-password button starts the check screen, which the next lines build from the
        // recorded intent.
        settings.findViewById(R.id.changePassword).performClick();
        GestureCheckActivity check = Robolectric.buildActivity(GestureCheckActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // Drawing the old pattern on the check leads to the create screen.
        draw((LockPatternView) check.findViewById(R.id.gesturepwd_unlock_lockview), A);
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(GestureCreateActivity.class.getName(), next.getComponent().getClassName());
        GestureCreateActivity create = Robolectric.buildActivity(GestureCreateActivity.class, next).setup().get();
        // A create screen reached through the change hides its gesturecreate_ll_top view.
        assertEquals(View.GONE, create.findViewById(R.id.gesturecreate_ll_top).getVisibility());
        LockPatternView view = create.findViewById(R.id.gesturepwd_create_lockview);
        draw(view, B);
        draw(view, B);

        assertTrue(store().matches(cells(B)));
        // Saving B replaces A rather than adding to it.
        assertFalse(store().matches(cells(A)));
    }

    @Test
    public void storeKeepsCellOrderAndTheViewJoinsCellsJumpedOver() {
        // Serialising writes one digit per cell in order, and parsing turns the digits back into
        // the same cells.
        assertEquals("04852", PatternStore.serializePattern(cells("04852")));
        assertEquals(cells("04852"), PatternStore.parsePattern("04852"));
        // An empty pattern never matches.
        assertFalse(store().matches(new ArrayList<LockPatternView.Cell>()));
        store().savePattern(cells("04852"));
        // The same cells in reverse order do not match, so order counts.
        assertFalse(store().matches(cells("25840")));

        // Built without an intent; it checks against "04852", saved above.
        GestureUnlockActivity unlock = Robolectric.buildActivity(GestureUnlockActivity.class).setup().get();
        // Corner to corner passes the centre, and the right corners pass the middle right cell.
        draw((LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview), "082");
        // The three touches 0, 8 and 2 are joined into 0, 4, 8, 5, 2, five cells that match the
        // saved pattern.
        assertTrue(unlock.isFinishing());
    }
}
