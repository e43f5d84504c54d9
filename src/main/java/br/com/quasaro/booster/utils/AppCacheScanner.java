package br.com.quasaro.booster.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import br.com.quasaro.booster.listeners.AppInfoListener;
import br.com.quasaro.booster.models.AppInfo;

/**
 * Builds the app lists of the boost, clean memory and antivirus screens. The lists never hold
 * this app itself.
 */
public class AppCacheScanner {

    private static final String PLAY_STORE = "com.android.vending";

    private static final List<String> PRIVACY_PERMISSIONS = Arrays.asList(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA);

    /**
     * Usage access exists from Lollipop on; older releases always report false.
     */
    public static boolean hasUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * The packages of the running processes. From Android 5.1 on the system reports only this
     * app's own process, so the list comes back empty there.
     */
    public static ArrayList<AppInfo> getRunningApps(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Set<String> packages = new LinkedHashSet<>();
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            // A process without a package list is named after its package
            String[] names = process.pkgList != null ? process.pkgList : new String[]{process.processName};
            packages.addAll(Arrays.asList(names));
        }
        return toAppInfos(context, packages);
    }

    /**
     * The packages brought to the foreground during the last day. Needs usage access.
     */
    public static ArrayList<AppInfo> getRecentApps(Context context) {
        Set<String> packages = new LinkedHashSet<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usageStatsManager.queryEvents(now - DateUtils.DAY_IN_MILLIS, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                    packages.add(event.getPackageName());
            }
        }
        return toAppInfos(context, packages);
    }

    /**
     * Every installed app, system apps included.
     */
    public static ArrayList<AppInfo> getAllApps(Context context) {
        List<String> packages = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            packages.add(info.packageName);
        }
        return toAppInfos(context, packages);
    }

    /**
     * True when no running app other than this one can be listed, so the screens fall back to
     * getAllApps.
     */
    public static boolean shouldListAllApps(Context context) {
        return getRunningApps(context).isEmpty();
    }

    /**
     * The apps the antivirus steps through: with userAppsOnly false every installed app, system
     * apps included; with true only the apps the user installed.
     */
    public static ArrayList<AppInfo> getScanList(boolean userAppsOnly, Context context) {
        ArrayList<AppInfo> apps = getAllApps(context);
        if (!userAppsOnly)
            return apps;
        ArrayList<AppInfo> userApps = new ArrayList<>();
        for (AppInfo app : apps) {
            if (app.getType() == AppInfo.TYPE_INSTALLED)
                userApps.add(app);
        }
        return userApps;
    }

    /**
     * User apps that did not come from the Play Store.
     */
    public static ArrayList<AppInfo> getUnknownSourceApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<String> packages = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !PLAY_STORE.equals(pm.getInstallerPackageName(info.packageName)))
                packages.add(info.packageName);
        }
        return toAppInfos(context, packages);
    }

    /**
     * User apps that request access to contacts, messages, call log, location, microphone or
     * camera.
     */
    public static ArrayList<AppInfo> getPrivacyRiskApps(Context context) {
        List<String> packages = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && info.requestedPermissions != null
                    && !Collections.disjoint(PRIVACY_PERMISSIONS, Arrays.asList(info.requestedPermissions)))
                packages.add(info.packageName);
        }
        return toAppInfos(context, packages);
    }

    /**
     * Opens the system uninstall dialog for the package.
     */
    public static void uninstallApp(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }

    /**
     * Stores the package names of the cleaned apps under "cleaned_apps", replacing the last set.
     */
    public static void saveCleanedApps(Context context, ArrayList<AppInfo> apps) {
        Set<String> packages = new HashSet<>();
        for (AppInfo app : apps) {
            packages.add(app.getPackageName());
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("cleaned_apps", packages)
                .commit();
    }

    /**
     * Reads the app's sizes on a background thread, sets their total as its size and then calls
     * the listener on that thread.
     */
    public static void loadAppSize(final Activity activity, final AppInfo app, final AppInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSizes(activity, app);
                app.setSize(app.getCodeSize() + app.getDataSize() + app.getCacheSize() + app.getExternalCacheSize());
                listener.onAppInfo(app);
            }
        }).start();
    }

    private static ArrayList<AppInfo> toAppInfos(Context context, Collection<String> packages) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (String packageName : packages) {
            if (packageName.equals(context.getPackageName()))
                continue;
            AppInfo app = buildAppInfo(context, packageName);
            if (app != null)
                apps.add(app);
        }
        return apps;
    }

    /**
     * Name, package, icon, type and sizes of an installed package; null when it is not installed
     * (a process such as "system" carries no package).
     */
    private static AppInfo buildAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        AppInfo app = new AppInfo();
        app.setAppname(info.loadLabel(pm).toString());
        app.setPackageName(packageName);
        app.setIconUri(Uri.parse("android.resource://" + packageName + "/" + info.icon));
        app.setType((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? AppInfo.TYPE_SYSTEM : AppInfo.TYPE_INSTALLED);
        loadSizes(context, app);
        return app;
    }

    /**
     * Fills code, data and cache sizes from Android 8 on; before that they stay 0. Data and cache
     * bytes already count the app's external folders, so cache is taken out of data and, where the
     * external cache is reported (Android 12), that part moves from cache to external cache, and
     * the parts add up to the app's total. Other apps' stats need usage access; without it the
     * sizes stay 0.
     */
    private static void loadSizes(Context context, AppInfo app) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        try {
            StorageStats stats = storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, app.getPackageName(), Process.myUserHandle());
            long externalCache = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? stats.getExternalCacheBytes() : 0;
            app.setCodeSize(stats.getAppBytes());
            app.setDataSize(stats.getDataBytes() - stats.getCacheBytes());
            app.setCacheSize(stats.getCacheBytes() - externalCache);
            app.setExternalCacheSize(externalCache);
        } catch (Exception e) {
            Log.w("DEBUG", "No storage stats for " + app.getPackageName() + ": " + e);
        }
    }
}
