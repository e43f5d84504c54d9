package br.com.quasaro.booster.loaders;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import br.com.quasaro.booster.models.AppInfo;
import br.com.quasaro.booster.receivers.InstalledAppsObserver;
import br.com.quasaro.booster.receivers.SystemLocaleObserver;

/**
 * Loads the installed-package list off the main thread and hands it to the LoaderManager. It
 * caches the last result in apps so a restart can redeliver without querying again.
 */
public class AppListLoader extends AsyncTaskLoader {
    final PackageManager packageManager;
    private List<AppInfo> apps;
    private InstalledAppsObserver packageReceiver;
    private SystemLocaleObserver localeReceiver;

    public AppListLoader(Context context) {
        super(context);

        packageManager = getContext().getPackageManager();
    }

    public List<AppInfo> loadApps() {
        List<AppInfo> entries = new ArrayList<>();

        // Flag 0 asks for no extra package details. Only the basic fields read below are used.
        List<PackageInfo> apps = packageManager.getInstalledPackages(0);

        PackageManager pm = this.getContext().getPackageManager();

        // Each package is handled in its own try, so one package that throws is skipped and the
        // rest are still listed.
        for (int i = 0; i < apps.size(); i++) {
            try {
                PackageInfo p = apps.get(i);
                // Packages with a null versionName are left out of the result.
                if (p.versionName != null) {

                    AppInfo newInfo = new AppInfo();

                    // FLAG_SYSTEM is 1, so the comparison finds system apps; the rest are
                    // installed.
                    if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                        newInfo.setType(AppInfo.TYPE_SYSTEM);
                    } else {
                        newInfo.setType(AppInfo.TYPE_INSTALLED);
                    }
                    newInfo.setAppname(p.applicationInfo.loadLabel(this.getContext().getPackageManager()).toString());
                    newInfo.setPackageName(p.packageName);
                    newInfo.setVersionName(p.versionName);
                    newInfo.setVersionCode(p.versionCode);
                    // Size is not measured here. -1 stays until something sets a real size, and
                    // size sorting sees it as smaller than any measured app.
                    newInfo.setSize(-1);
                    try {
                        // An icon lookup that fails is only logged. The entry is still added, with
                        // a null icon URI.
                        ApplicationInfo appInfo = pm.getApplicationInfo(newInfo.getPackageName(), 0);
                        newInfo.setIconUri(Uri.parse("android.resource://" + newInfo.getPackageName() + "/" + appInfo.icon));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    newInfo.setInstallTime(p.firstInstallTime);
                    newInfo.setSelected(false);

                    entries.add(newInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return entries;
    }

    /**
     * Installs a new result. If the loader was reset and the list is non-null, the list is
     * dropped. Otherwise the cached list is replaced, pushed to the client only while started, and
     * the previous list is released.
     */
    public void deliverApps(List<AppInfo> apps) {
        // Monitor the loader for being reset. If it is, we should not
        // deliver any results to the client.
        if (isReset()) {
            Log.w("ADP_AppListLoader",
                    "+++ Warning! An async query came in while the Loader was reset! +++");
            // Clean up the new data set, if needed.
            if (apps != null) {
                releaseApps(apps);
                return;
            }
        }
        // Hold a reference to the old data set before switching to the new
        // one.
        List<AppInfo> oldApps = this.apps;
        this.apps = apps;
        // If the Loader is currently started, we can immediately
        // deliver its results.
        if (isStarted()) {
            Log.i("ADP_AppListLoader",
                    "+++ Delivering results to the LoaderManager for"
                            + " the ListFragment to display! +++");
            // Calls the superclass directly, because this class's own deliverResult routes back
            // here and would recurse.
            super.deliverResult(apps);
        }

        // Invalidate the old data set since we don't need it anymore.
        if (oldApps != null && oldApps != apps) {
            Log.i("ADP_AppListLoader",
                    "+++ Releasing any old data associated with"
                            + " this Loader. +++");
            releaseApps(oldApps);
        }
    }

    public void handleCanceled(List<AppInfo> apps) {
        Log.i("ADP_AppListLoader", "+++ onCanceled() called! +++");
        // Attempt to cancel the current asynchronous load.
        super.onCanceled(apps);
        // The load has been canceled, so we should release the resources
        // associated with 'apps'.
        releaseApps(apps);
    }

    @Override
    public void deliverResult(Object data) {
        // The loader is raw-typed, so the result arrives as Object and is cast back to the app
        // list.
        deliverApps((List<AppInfo>) data);
    }

    @Override
    public void forceLoad() {
        Log.i("ADP_AppListLoader", "+++ forceLoad() called! +++");
        super.forceLoad();
    }

    @Override
    public List<AppInfo> loadInBackground() {
        // Runs on the loader's worker thread, not the main thread.
        List<AppInfo> apps = loadApps();
        return apps;
    }

    private void releaseApps(List<AppInfo> apps) {
        // For a simple List<> there is nothing to do. For something
        // like a Cursor, we would close it here.
    }

    @Override
    public void onCanceled(Object data) {
        handleCanceled((List<AppInfo>) data);
    }

    @Override
    protected void onReset() {
        Log.i("ADP_AppListLoader", "+++ onReset() called! +++");
        // Ensure the loader is stopped.
        onStopLoading();
        // At this point we can release the resources associated with 'apps'.
        if (apps != null) {
            releaseApps(apps);
            apps = null;
        }
        // The Loader is being reset, so we should stop monitoring
        // for changes.
        if (packageReceiver != null) {
            getContext().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }

        if (localeReceiver != null) {
            getContext().unregisterReceiver(localeReceiver);
            localeReceiver = null;
        }
    }

    @Override
    protected void onStartLoading() {
        Log.i("ADP_AppListLoader", "+++ onStartLoading() called! +++");
        // If the data has been loaded previously, and there are no
        // content changes detected, use the previously-loaded data
        // immediately and do not force a new query. If there is no existing
        // data or content changes have been detected,
        // we should force a new load.
        if (apps != null) {
            Log.i("ADP_AppListLoader",
                    "+++ Delivering previously loaded data to the client...");
            deliverApps(apps);
        }
        // Start watching for changes that would affect the contents.
        // First, installed package changes.
        if (packageReceiver == null) {
            packageReceiver = new InstalledAppsObserver(this);
        }
        // Next, system locale changes.
        if (localeReceiver == null) {
            localeReceiver = new SystemLocaleObserver(this);
        }
        // takeContentChanged also clears the flag, so each change forces only one reload.
        if (takeContentChanged()) {
            Log.i("ADP_AppListLoader",
                    "+++ A content change has been detected... so force load! +++");
            forceLoad();
        } else if (apps == null) {
            Log.i("ADP_AppListLoader",
                    "+++ The current data is data is null... so force load! +++");
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        Log.i("ADP_AppListLoader", "+++ onStopLoading() called! +++");
        // cancelLoad stops a pending load, so its result is passed to onCanceled instead of being
        // delivered.
        cancelLoad();
    }
}
