/*
 * Shows short toasts, either from a string resource id or from plain text.
 */
package br.com.quasaro.applock.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string resource or a plain text.
 */
public class ToastUtils {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does the same as showToast with a resource id.
     */
    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }
}
