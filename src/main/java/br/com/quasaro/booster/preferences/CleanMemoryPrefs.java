package br.com.quasaro.booster.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton Pattern implementation to access the clean memory preference
 */
public class CleanMemoryPrefs {

    // Singleton instance
    private static CleanMemoryPrefs instance = null;

    /**
     * Private constructor (singleton pattern)
     */
    private CleanMemoryPrefs() {
        // Singleton should provide private constructors
    }

    /**
     * Get the singleton instance
     *
     * @return singleton instance
     */
    public static synchronized CleanMemoryPrefs getInstance() {
        if (instance == null)
            instance = new CleanMemoryPrefs();
        return instance;
    }

    /**
     * This method returns the clean memory date
     *
     * @param context
     * @return
     */
    public long getCleanMemoryDate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 if no cleaning was recorded, so isCleanMemoryRecent reports false.
        return settings.getLong("clean_memory_date", 0);
    }

    /**
     * Set the last cleaned memory
     *
     * @param context
     * @param memory
     */
    public void setLastCleanSize(Context context, long memory) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("last_clean_size", memory);
        // Synchronous write; avoid calling on the UI thread if disk latency matters.
        editor.commit();
    }

    /**
     * This method returns the last cleaned memory
     *
     * @param context
     * @return
     */
    public long getLastCleanSize(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong("last_clean_size", 0);
    }

    /**
     * This method sets the clean memory date
     *
     * @param context
     * @param date
     */
    public void setCleanMemoryDate(Context context, long date) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("clean_memory_date", date);
        editor.commit();
    }

    /**
     * Get the clean memory scan date
     *
     * @param context
     * @return
     */
    public long getAnalysisCleanMemoryDate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The analysis date is stored apart from the cleaning date, so an analysis does not make
        // isCleanMemoryRecent true, nor the reverse.
        return settings.getLong("analysis_clean_memory_date", 0);
    }

    /**
     * This method sets the last clean analysis date
     *
     * @param context
     * @param date
     */
    public void setAnalysisCleanMemoryDate(Context context, long date) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("analysis_clean_memory_date", date);
        editor.commit();
    }

    /**
     * This method returns if the clean memory analysis is under the diference for be consider recent
     *
     * @param context
     * @return
     */
    public boolean isAnalysisCleanMemoryRecent(Context context) {
        // With the default date of 0 the difference is the full epoch time, so the analysis is not
        // recent until a date is saved.
        long dif = System.currentTimeMillis() - CleanMemoryPrefs.getInstance().getAnalysisCleanMemoryDate(context);
        // Both bounds apply: recent means at most min(recentWindow, 7200000 ms), e.g. five minutes
        // by default. A negative difference from a future date passes as recent.
        return (dif <= AppPrefs.recentWindow && dif <= 7200000);
    }

    /**
     * This method returns if the last memory cleaning is under the diference for be consider recent
     *
     * @param context
     * @return
     */
    public boolean isCleanMemoryRecent(Context context) {
        long dif = System.currentTimeMillis() - CleanMemoryPrefs.getInstance().getCleanMemoryDate(context);
        // Same window as the analysis check; AlarmReceiver relies on this result to decide whether
        // to show the clean memory notification.
        return (dif <= AppPrefs.recentWindow && dif <= 7200000);
    }
}
