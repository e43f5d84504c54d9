package br.com.quasaro.booster.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.quasaro.booster.R;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The phone under the app, set through Robolectric's shadows, and readers of the screens. */
final class Phone {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A package and its storage stats; as on Android, data includes cache, cache the external cache. */
    static void install(String pkg, String label, boolean system, long installTime, long code, long data,
                        long cache, long externalCache, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.firstInstallTime = installTime;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.codeBytes = code;
        stats.dataBytes = data;
        stats.cacheBytes = cache;
        stats.externalCacheBytes = externalCache;
        shadowOf(app().getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats);
    }

    static void install(String pkg, String label, long data, long cache) {
        install(pkg, label, false, 0, 1000, data, cache, 0);
    }

    static void usageAccess(boolean granted) {
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    static void usageEvent(String pkg, long minutesAgo, int type) {
        shadowOf(app().getSystemService(UsageStatsManager.class))
                .addEvent(pkg, System.currentTimeMillis() - minutesAgo * 60000, type);
    }

    /** Usage access, and the packages brought to the foreground ten minutes ago. */
    static void usedRecently(String... pkgs) {
        usageAccess(true);
        for (String pkg : pkgs)
            usageEvent(pkg, 10, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** This app's own process, as the system reports it, then the others. */
    static void processes(ActivityManager.RunningAppProcessInfo... others) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>(Arrays.asList(others));
        list.add(0, new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null));
        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(list);
    }

    static void battery(int level, int scale, int tenthsOfDegree) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree));
    }

    /** Lets the time pass on the main looper, in steps of at most 100 ms. */
    static void idle(long millis) {
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(millis, 100)));
            millis -= 100;
        } while (millis > 0);
    }

    /** Runs the main looper until the condition holds, for work on the app's own threads. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what);
            idle(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for an analysis screen's AsyncTask scan to end: its progress bar hides. */
    static <T extends Activity> T analysed(T activity) {
        await("the analysis", () -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    static <T extends Activity> T start(Class<T> type) {
        return open(new Intent(app(), type));
    }

    /** Starts the screen the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the views with this id in the parent, in screen order. */
    static List<String> texts(View parent, int id) {
        List<String> texts = new ArrayList<>();
        if (parent.getId() == id && parent instanceof TextView)
            texts.add(((TextView) parent).getText().toString());
        if (parent instanceof ViewGroup && parent.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) parent).getChildAt(i), id));
        }
        return texts;
    }

    /** Lays the list out, tall enough for every row, and returns the rows' titles. */
    static List<String> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return texts(list, R.id.title);
    }

    /** A finger's tap on the view with this id in a list's row: the list gets the touch, as on the screen. */
    static void tap(ListView list, int row, int id) {
        rows(list);
        View view = list.getChildAt(row).findViewById(id);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (View v = view; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** What a gauge draws: its percent text and the angle of its value arc. */
    static String gauge(View view) {
        final StringBuilder drawn = new StringBuilder();
        final float[] sweep = new float[1];
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }

            @Override
            public void drawArc(RectF oval, float start, float sweepAngle, boolean useCenter, Paint paint) {
                sweep[0] = sweepAngle;
            }
        });
        return drawn + " arc " + sweep[0];
    }

    static String size(long bytes) {
        return SizeFormatter.formatSize(bytes, 0);
    }

    private Phone() {
    }
}
