package br.com.quasaro.booster.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton Pattern implementation to access the Application properties
 */
public class AppPrefs {

    // Singleton instance
    private static AppPrefs instance = null;

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000. It is public and mutable, and every
     * isXxxRecent check reads it at call time, so changing it shifts all of them at once.
     */
    public static long recentWindow = 5 * 60 * 1000;

    /**
     * No fields besides the shared recentWindow, so the instance only groups the accessors.
     */
    private AppPrefs() {
        // Singleton should provide private constructors
    }

    /**
     * Get the singleton instance
     *
     * @return singleton instance
     */
    public static synchronized AppPrefs getInstance() {
        // Synchronized so concurrent first calls cannot create two instances.
        if (instance == null)
            instance = new AppPrefs();
        return instance;
    }

    /**
     * This method sets the click count
     *
     * @param context
     * @param number
     */
    public void setClickCount(Context context, int number) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Stored as int; the default when unset is 0 in getClickCount.
        editor.putInt("countClick", number);
        editor.commit();
    }

    /**
     * Marca o atalho como ativado ou desativado
     *
     * @param context
     * @param onOff
     */
    public void setShortcutInstalled(Context context, boolean onOff) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("shortcut_installed", onOff);
        editor.commit();
    }

    /**
     * Retorna se o atalho está ativo ou não
     *
     * @param context
     */
    public boolean isShortcutInstalled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so a fresh install reports the shortcut as not installed.
        return settings.getBoolean("shortcut_installed", false);
    }

    /**
     * This method sets the last selected temperature unit
     *
     * @param context
     * @param number
     */
    public void setTemperatureUnit(Context context, int number) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("temperatureUnit", number);
        editor.commit();
    }

    /**
     * This method sets the quicky access flag
     *
     * @param context
     * @param value
     */
    public void setQuickyAccess(Context context, boolean value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("quickyAccess", value);
        editor.commit();
    }

    /**
     * This method gets the quicky access flag
     *
     * @param context
     */
    public boolean isQuickyAccess(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false until setQuickyAccess writes a value.
        return settings.getBoolean("quickyAccess", false);
    }

    /**
     * This method returns the last selected temperature unit
     *
     * @param context
     * @return
     */
    public int getTemperatureUnit(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no unit was chosen, so 0 acts as the default unit for callers.
        return settings.getInt("temperatureUnit", 0);
    }

    /**
     * This method returns the click count
     *
     * @param context
     * @return
     */
    public int getClickCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("countClick", 0);
    }
}
