package br.com.quasaro.booster.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton Pattern implementation to access the Booster prefference
 */
public class BoostPrefs {

    // Singleton instance
    private static BoostPrefs instance = null;

    /**
     * Private constructor (singleton pattern)
     */
    private BoostPrefs() {
        // Singleton should provide private constructors
    }

    /**
     * Get the singleton instance
     *
     * @return singleton instance
     */
    public static synchronized BoostPrefs getInstance() {
        if (instance == null)
            instance = new BoostPrefs();
        return instance;
    }

    /**
     * This method returns the booster date
     *
     * @param context
     * @return
     */
    public long getBoostDate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no boost was ever saved, which isBoostRecent treats as long ago.
        return settings.getLong("boost_date", 0);
    }

    /**
     * This method returns if the last boost analysis is under the diference for be consider recent
     *
     * @param context
     * @return
     */
    public boolean isAnalysisBoostRecent(Context context) {
        // A missing date reads as 0, so the difference is the whole epoch time and the analysis
        // never counts as recent until a date is saved. A stored date in the future makes the
        // difference negative, which passes both checks.
        long dif = System.currentTimeMillis() - BoostPrefs.getInstance().getAnalysisBoostDate(context);
        // Both limits must hold, so the effective window is the smaller of recentWindow and two
        // hours (7200000 ms); with the default recentWindow of five minutes the two-hour cap only
        // matters if recentWindow is raised above it.
        return (dif <= AppPrefs.recentWindow && dif <= 7200000);
    }

    /**
     * Set the last booster memory
     *
     * @param context
     * @param memory
     */
    public void setLastBoostSize(Context context, long memory) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("last_boost_size", memory);
        // commit() writes synchronously and blocks the calling thread until the value is on disk.
        editor.commit();
    }

    /**
     * This method returns the last boost memory
     *
     * @param context
     * @return
     */
    public long getLastBoostSize(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong("last_boost_size", 0);
    }

    /**
     * This method sets the boost date
     *
     * @param context
     * @param date
     */
    public void setBoostDate(Context context, long date) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("boost_date", date);
        editor.commit();
    }

    /**
     * Get the date the last analysis boost was generated
     *
     * @param context
     * @return
     */
    public long getAnalysisBoostDate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong("analysis_boost_date", 0);
    }

    /**
     * This method sets the boost scan date
     *
     * @param context
     * @param date
     */
    public void setAnalysisBoostDate(Context context, long date) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("analysis_boost_date", date);
        editor.commit();
    }

    /**
     * This method returns if is booster is under the diference for be consider recent
     *
     * @param context
     * @return
     */
    public boolean isBoostRecent(Context context) {
        // Same rule as the analysis check: a never-set date is not recent, a future date is.
        long dif = System.currentTimeMillis() - BoostPrefs.getInstance().getBoostDate(context);
        return (dif <= AppPrefs.recentWindow && dif <= 7200000);
    }
}
