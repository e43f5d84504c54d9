package br.com.quasaro.applock.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefsHelper {

    /**
     * Whether a correct pattern also turns the app lock off. Read from the default preferences;
     * false until set.
     */
    public static boolean isUnlockByEnter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_by_enter", false);
    }
}
