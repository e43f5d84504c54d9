package br.com.quasaro.booster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Battery and screen facts for the info cards. The battery values come from the sticky
 * ACTION_BATTERY_CHANGED broadcast, which the system always holds.
 */
public class BatteryLevel {

    private static Intent getBatteryStatus(Context context) {
        // A null receiver only reads the sticky broadcast, nothing is registered
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Charge in percent, e.g. level 45 of scale 50 gives 90.0.
     */
    public static float getBatteryLevel(Context context) {
        Intent batteryStatus = getBatteryStatus(context);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return level * 100f / scale;
    }

    public static int getBatteryPercentage(Context context) {
        return (int) getBatteryLevel(context);
    }

    /**
     * The broadcast reports tenths of a degree, so 305 becomes 30.5 ºC.
     */
    public static float getBatteryTemperature(Context context) {
        return getBatteryStatus(context).getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    /**
     * Screen diagonal in inches with one decimal, e.g. 5.0".
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return String.format("%.1f\"", Math.sqrt(width * width + height * height));
    }

    /**
     * Width x height in pixels, e.g. 1080x1920.
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The whole screen from API 17 on; before that the area without the system bars.
     */
    private static DisplayMetrics getRealMetrics(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        return metrics;
    }
}
