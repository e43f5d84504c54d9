package br.com.quasaro.booster.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton wrapper over the default shared preferences for the more battery action date and last
 * percentage.
 */
public class MoreBatteryPrefs {
    // Singleton instance
    private static MoreBatteryPrefs instance = null;

    /**
     * Private constructor (singleton pattern)
     */
    private MoreBatteryPrefs() {
        // Singleton should provide private constructors
    }

    /**
     * Get the singleton instance
     *
     * @return singleton instance
     */
    public static synchronized MoreBatteryPrefs getInstance() {
        if (instance == null)
            instance = new MoreBatteryPrefs();
        return instance;
    }

    /**
     * This method returns the last more battery action date
     *
     * @param context
     * @return
     */
    public long getMoreBatteryDate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no action was recorded, so isMoreBatteryRecent reports false.
        return settings.getLong("more_battery_date", 0);
    }

    /**
     * Set the last % of more battery
     *
     * @param context
     * @param percent
     */
    public void setLastMoreBatterySize(Context context, int percent) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // The percentage is stored as an int; the date is written separately by
        // setMoreBatteryDate.
        editor.putInt("last_more_battery_size", percent);
        editor.commit();
    }

    /**
     * This method sets the more battery date
     *
     * @param context
     * @param date
     */
    public void setMoreBatteryDate(Context context, long date) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("more_battery_date", date);
        editor.commit();
    }

    /**
     * This method returns the last more battery % saved
     *
     * @param context
     * @return
     */
    public int getLastMoreBatterySize(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when unset, which cannot be told apart from a stored 0 percent.
        return settings.getInt("last_more_battery_size", 0);
    }

    /**
     * This method returns if the last more battery action is under the diference to be consider recent
     *
     * @param context
     * @return
     */
    public boolean isMoreBatteryRecent(Context context) {
        // A missing date gives a difference equal to the current epoch time, far over any window.
        long dif = System.currentTimeMillis() - MoreBatteryPrefs.getInstance().getMoreBatteryDate(context);
        // Recent means within the smaller of AppPrefs.recentWindow and two hours; a future date
        // yields a negative difference and also passes.
        return (dif <= AppPrefs.recentWindow && dif <= 7200000);
    }
}
