/*
 * Returns the default display's width and height in pixels for a given context by asking the
 * window service. Each method uses Display.getSize on newer platforms and the older getWidth or
 * getHeight calls below that, so callers get the same figure at any API level.
 */
package br.com.quasaro.booster.utils;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class DisplayUtils {
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = 0;
        // HONEYCOMB_MR2 is API 13, the level where Display.getSize was added; it fills the Point
        // in place.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            android.graphics.Point p = new android.graphics.Point();
            wm.getDefaultDisplay().getSize(p);
            width = p.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }
        return width;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            android.graphics.Point p = new android.graphics.Point();
            wm.getDefaultDisplay().getSize(p);
            height = p.y;
        } else {
            height = wm.getDefaultDisplay().getHeight();
        }
        return height;
    }
}
