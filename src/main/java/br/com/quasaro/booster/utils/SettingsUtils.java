/*
 * Reads two device settings: whether installs from unknown sources are allowed and whether ADB is
 * on. The Settings.Global class is found by reflection and cached in a static field.
 * isUnknownSourcesAllowed uses it from API 17, and reads Settings.Secure below that. isAdbEnabled
 * always reads Settings.Secure.
 */
package br.com.quasaro.booster.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SettingsUtils {
	/**
	 * Holds the reflective lookup's result; it stays null when nothing was found, so the search
	 * runs again on the next call.
	 */
	private static Class<?> settingsGlobalClass = null;

	public static Class<?> getSettingsGlobalClass() {
		if (settingsGlobalClass != null)
			return settingsGlobalClass;
		else {
			try {
				Class<?>[] classes = Class.forName(
						"android.provider.Settings").getClasses();
				for (Class<?> cls : classes) {
					if (cls != null
							&& "android.provider.Settings$Global".equals(cls
							.getName())) {
						settingsGlobalClass = cls;
						break;
					}
				}

			} catch (Exception ex) {
				Log.e("DEBUG", "Reflective call not successfull", ex);
			}
		}
		return settingsGlobalClass;
	}

	public static boolean isUnknownSourcesAllowed(Context ctx) {
		boolean allowed = true;
		try {
			// From API 17 the key name is read from Global's INSTALL_NON_MARKET_APPS field and
			// Global.getInt is invoked with default 0. Any failure, including a null class, is
			// logged and reported as not allowed.
			if (Build.VERSION.SDK_INT < 17) {
				allowed = Settings.Secure.getInt(ctx.getContentResolver(),
						Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
			} else {
				Class<?> cls = getSettingsGlobalClass();
				Method method = cls.getMethod("getInt", ContentResolver.class,
						String.class, Integer.TYPE);
				Field field = cls.getField("INSTALL_NON_MARKET_APPS");
				String value = (String) field.get(null);
				allowed = Integer
						.valueOf(1)
						.equals((Integer) method.invoke(null,
								ctx.getContentResolver(), value, 0));
			}
		} catch (Exception ex) {
			Log.w("DEBUG",
					"Cannot determine if installing from unknown sources is allowed",
					ex);
			allowed = false;
		}

		return allowed;
	}


	public static boolean isAdbEnabled(Context context) {
		boolean allowed = true;

		if (Build.VERSION.SDK_INT >= 18) {
			// A missing value falls back to 0 and counts as disabled.
			allowed = Settings.Secure.getInt(context.getContentResolver(), "adb_enabled", 0) == 1;
		} else {
			allowed = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1;
		}
		return allowed;
	}
}
