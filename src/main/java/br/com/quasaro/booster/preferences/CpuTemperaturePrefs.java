package br.com.quasaro.booster.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton wrapper over the default shared preferences for the CPU temperature check date and
 * last reading.
 */
public class CpuTemperaturePrefs {
    // Singleton instance
    private static CpuTemperaturePrefs instance = null;

    /**
     * Private constructor (singleton pattern)
     */
    private CpuTemperaturePrefs() {
        // Singleton should provide private constructors
    }

    /**
     * Get the singleton instance
     *
     * @return singleton instance
     */
    public static synchronized CpuTemperaturePrefs getInstance() {
        if (instance == null)
            instance = new CpuTemperaturePrefs();
        return instance;
    }

    /**
     * This method returns the CPU temperature date
     *
     * @param context
     * @return
     */
    public long getCpuTemperatureDate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong("cpu_temperature_date", 0);
    }

    /**
     * Set the last CPU temperature
     *
     * @param context
     * @param memory
     */
    public void setLastCpuTemperatureSize(Context context, float memory) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Stored as a float under a key separate from the date, so the reading and its time are
        // written in two commits and can disagree if only one setter is called.
        editor.putFloat("last_cpu_temperature_size", memory);
        editor.commit();
    }

    /**
     * This method sets the CPU temperature date
     *
     * @param context
     * @param date
     */
    public void setCpuTemperatureDate(Context context, long date) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("cpu_temperature_date", date);
        editor.commit();
    }

    /**
     * This method returns the last CPU temperature
     *
     * @param context
     * @return
     */
    public float getLastCpuTemperatureSize(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0.0 when nothing was stored, which is indistinguishable from a real reading of
        // zero.
        return settings.getFloat("last_cpu_temperature_size", 0);
    }

    /**
     * This method returns if the last CPU temperature check is under the diference for be consider recent
     *
     * @param context
     * @return
     */
    public boolean isCpuTemperatureRecent(Context context) {
        // A missing date (0) makes the difference huge, so the check is not recent until
        // setCpuTemperatureDate has run.
        long dif = System.currentTimeMillis() - CpuTemperaturePrefs.getInstance().getCpuTemperatureDate(context);
        // Recent means within the smaller of AppPrefs.recentWindow and two hours (7200000 ms); a
        // negative difference from a future date also counts as recent.
        return (dif <= AppPrefs.recentWindow && dif <= 7200000);
    }
}
