package br.com.quasaro.booster.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton Pattern implementation to store and access the desable Power Saving Preferences
 */
public class PowerSavingPrefs {

    // Singleton instance
    private static PowerSavingPrefs instance = null;

    /**
     * Private constructor (singleton pattern)
     */
    private PowerSavingPrefs() {
        // Singleton should provide private constructors
    }

    /**
     * Get the singleton instance
     *
     * @return singleton instance
     */
    public static synchronized PowerSavingPrefs getInstance() {
        if (instance == null)
            instance = new PowerSavingPrefs();
        return instance;
    }

    /**
     * Salva os valores selecionados para do modo de alimentação para desativar
     */
    public void savePowerOptions(Context context, boolean wifi, boolean bluetooth, boolean autoRotation, boolean brightness) {
        // All four options share one editor, so a single commit writes them together.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("disable_bluetooth", bluetooth);
        editor.putBoolean("disable_wifi", wifi);
        editor.putBoolean("disable_auto_rotation", autoRotation);
        editor.putBoolean("reduce_brightness", brightness);
        // Synchronous commit, so the options are persisted when this returns.
        editor.commit();
    }

    /**
     * Retorna se o bluetooth deve ser desativado
     *
     * @param context
     * @return
     */
    public boolean isBluetoothDisabled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true: before savePowerOptions is ever called, every option reports that it
        // should be disabled or reduced.
        return settings.getBoolean("disable_bluetooth", true);
    }

    /**
     * Retorna se o wifi deve ser desativado
     *
     * @param context
     * @return
     */
    public boolean isWifiDisabled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Default true, matching the other power options.
        return settings.getBoolean("disable_wifi", true);
    }

    /**
     * Retorna se a autorotation deve ser desligada
     *
     * @param context
     * @return
     */
    public boolean isAutoRotationDisabled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Default true, matching the other power options.
        return settings.getBoolean("disable_auto_rotation", true);
    }

    /**
     * Retorna se o brightness deve ser desativado
     *
     * @param context
     * @return
     */
    public boolean isBrightnessReduced(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Default true, so brightness is reduced unless the user saved false.
        return settings.getBoolean("reduce_brightness", true);
    }
}
