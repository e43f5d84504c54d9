/*
 * Forwards system locale changes to an AppListLoader. The constructor registers this receiver on
 * the loader's context, so it listens as soon as it is built, and each broadcast calls
 * onContentChanged on that loader.
 */
package br.com.quasaro.booster.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import br.com.quasaro.booster.loaders.AppListLoader;

public class SystemLocaleObserver extends BroadcastReceiver {
    private AppListLoader loader;

    /**
     * Registers itself to listen for:
     *      ACTION_LOCALE_CHANGED
     */
    public SystemLocaleObserver(AppListLoader loader) {
        this.loader = loader;

        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        loader.getContext().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ADP_SystemLocaleObserver", "+++ The observer has detected a locale change! Notifying Loader... +++");
        // Every locale broadcast triggers the loader, whatever the old and new locale are.
        loader.onContentChanged();
    }
}
