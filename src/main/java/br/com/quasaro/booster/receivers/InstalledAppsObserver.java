package br.com.quasaro.booster.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import br.com.quasaro.booster.loaders.AppListLoader;

/**
 * Receiver that tells an AppListLoader to reload when installed packages change.
 */
public class InstalledAppsObserver extends BroadcastReceiver {
    // A reference to the loader, so it can call onContentChanged()
    private AppListLoader loader;

    /**
     * Registers itself to listen for:
     *      ACTION_PACKAGE_ADDED
     *      ACTION_PACKAGE_REMOVED
     *      ACTION_PACKAGE_CHANGED
     *      ACTION_EXTERNAL_APPLICATIONS_AVAILABLE
     *      ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE
     *
     * The last two are for applications on an SD card.
     */
    public InstalledAppsObserver(AppListLoader loader) {
        this.loader = loader;

        // Registers a receiver for when apps are installed, uninstalled or changed
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI; without this data scheme the filter would match
        // none of them.
        packageFilter.addDataScheme("package");
        // Registering in the constructor ties the receiver to the loader context, and it must be
        // unregistered from there to avoid leaking the loader.
        loader.getContext().registerReceiver(this, packageFilter);

        // Registers another receiver for SD card apps
        IntentFilter sdFilter = new IntentFilter();
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        // The SD card broadcasts carry no package URI, so they need a second filter without a data
        // scheme.
        loader.getContext().registerReceiver(this, sdFilter);
    }

    // Notifies the loader that its content has changed
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ADP_InstalledAppsObserver", "+++ The observer has detected an application change! Notifying Loader... +++");
        // Any matching broadcast triggers a full reload; no check is made on which package
        // changed.
        loader.onContentChanged();
    }
}
