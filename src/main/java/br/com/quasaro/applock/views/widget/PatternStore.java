/*
 * Saves the unlock pattern into a private preferences file and checks drawn patterns against it.
 * The static helpers convert between cell lists and the stored digit string; matches compares
 * those strings.
 */
package br.com.quasaro.applock.views.widget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the unlock pattern in its own preferences file, as a string with one digit per cell
 * (row * 3 + column), for example "0124" for (0,0), (0,1), (0,2), (1,1).
 */
public class PatternStore {

    private static final String PREFS_NAME = "lock_pattern";
    private static final String KEY_PATTERN = "pattern";

    private SharedPreferences preferences;

    public PatternStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasPattern() {
        // A missing key and an empty string both count as no pattern.
        return !preferences.getString(KEY_PATTERN, "").isEmpty();
    }

    public boolean matches(List<LockPatternView.Cell> pattern) {
        // Without a saved pattern nothing matches, not even an empty drawing.
        return hasPattern() && serializePattern(pattern).equals(preferences.getString(KEY_PATTERN, ""));
    }

    public void savePattern(List<LockPatternView.Cell> pattern) {
        // Commit writes to disk before returning.
        preferences.edit().putString(KEY_PATTERN, serializePattern(pattern)).commit();
    }

    public static String serializePattern(List<LockPatternView.Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // Cell (2,1) gives 2 * 3 + 1 = 7, one digit per cell.
            builder.append(cell.getRow() * 3 + cell.getColumn());
        }
        return builder.toString();
    }

    public static List<LockPatternView.Cell> parsePattern(String string) {
        List<LockPatternView.Cell> pattern = new ArrayList<>();
        for (int i = 0; i < string.length(); i++) {
            int index = string.charAt(i) - '0';
            // Reverses the digit: '7' gives 7 / 3 = 2 and 7 % 3 = 1, so Cell (2,1).
            pattern.add(LockPatternView.Cell.of(index / 3, index % 3));
        }
        return pattern;
    }
}
