package br.com.quasaro.booster.loaders;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import br.com.quasaro.applock.model.AppInfo;
import br.com.quasaro.applock.services.AppLockManager;

/**
 * Loads the apps that have a launcher activity, each with its lock state from AppLockManager.
 * Unlike AppListLoader, it registers no change observers and has no cleanup step for released
 * lists.
 */
public class AppLockListLoader extends AsyncTaskLoader {
    final PackageManager packageManager;
    private List<AppInfo> apps;

    public AppLockListLoader(Context context) {
        super(context);

        packageManager = getContext().getPackageManager();
    }



    public List<AppInfo> loadLaunchableApps() {
        List<AppInfo> entries = new ArrayList<>();

        List<ResolveInfo> apps = new ArrayList<>();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only activities matching MAIN plus LAUNCHER are listed. A package with several launcher
        // activities appears once for each.
        apps.addAll(getContext().getPackageManager().queryIntentActivities(mainIntent, 0));

        PackageManager pm = this.getContext().getPackageManager();
        // A single AppLockManager is used for the whole scan.
        AppLockManager appLockManager = new AppLockManager(getContext());

        // Each entry is wrapped in its own try, so a failing activity is skipped and the scan
        // continues.
        for (int i = 0; i < apps.size(); i++) {
            try {
                ResolveInfo p = apps.get(i);

                AppInfo newInfo = new AppInfo();

                newInfo.setAppName(p.activityInfo.loadLabel(this.getContext().getPackageManager()).toString());
                newInfo.setPackageName(p.activityInfo.packageName);
                // Locked is stored as 1 and unlocked as 0.
                newInfo.setLocked(appLockManager.isPackageLocked(newInfo.getPackageName()) ? 1 : 0);

                try {
                    // If the icon lookup fails, the entry is kept with no icon URI.
                    ApplicationInfo appInfo = pm.getApplicationInfo(newInfo.getPackageName(), 0);
                    newInfo.setIconUri(Uri.parse("android.resource://" + newInfo.getPackageName() + "/" + appInfo.icon));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                entries.add(newInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return entries;
    }

    /**
     * Same flow as AppListLoader.deliverApps, except that replaced lists need nothing released.
     */
    public void deliverApps(List<AppInfo> apps) {
        // Monitor the loader for being reset. If it is, we should not
        // deliver any results to the client.
        if (isReset()) {
            Log.w("ADP_AppListLoader",
                    "+++ Warning! An async query came in while the Loader was reset! +++");
            // Drop the new data set.
            if (apps != null) {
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
            // Goes to the superclass so the overridden deliverResult does not loop back here.
            super.deliverResult(apps);
        }

        if (oldApps != null && oldApps != apps) {
            Log.i("ADP_AppListLoader",
                    "+++ Releasing any old data associated with"
                            + " this Loader. +++");
        }
    }

    public void handleCanceled(List<AppInfo> apps) {
        Log.i("ADP_AppListLoader", "+++ onCanceled() called! +++");
        // Attempt to cancel the current asynchronous load.
        super.onCanceled(apps);
    }

    @Override
    public void deliverResult(Object data) {
        // The loader is raw-typed, so the result arrives as Object and is cast to the list.
        deliverApps((List<AppInfo>) data);
    }

    @Override
    public void forceLoad() {
        Log.i("ADP_AppListLoader", "+++ forceLoad() called! +++");
        super.forceLoad();
    }

    @Override
    public List<AppInfo> loadInBackground() {
        List<AppInfo> apps = loadLaunchableApps();
        return apps;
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
        // Because no observers are registered, only an external onContentChanged call sets this
        // flag.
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
        cancelLoad();
    }
}
