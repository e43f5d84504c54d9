/*
 * Background service that watches which app is in the foreground and opens the gesture unlock
 * screen when a locked package comes to the front. start() keeps the calling activity in a static
 * field, which the foreground listener uses to read and clear the last-unlocked package, and then
 * starts the service. onCreate registers a stop-broadcast receiver and starts monitoring;
 * onDestroy stops monitoring, removes the notification and unregisters the receiver.
 */
package br.com.quasaro.applock.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import br.com.quasaro.applock.views.activities.GestureUnlockActivity;
import br.com.quasaro.booster.views.activities.BaseActivity;

import com.rvalerio.fgchecker.AppChecker;

public class ForegroundToastService extends Service {

    private static BaseActivity currentActivity;

    /**
     * The caller must be a BaseActivity, otherwise the cast throws ClassCastException before the
     * service is started.
     */
    public static void start(Context caller){
        currentActivity = (BaseActivity)caller;
        caller.startService(new Intent(caller, ForegroundToastService.class));
    }

    private static final String stopAction = ForegroundToastService.class.getPackage() + ".stop";
    private BroadcastReceiver stopReceiver;
    private AppChecker monitor;

    public ForegroundToastService() {
    }

    private void launchUnlockScreen(String packageName) {
        Intent unlockIntent = new Intent(ForegroundToastService.this, GestureUnlockActivity.class);
        unlockIntent.putExtra("lock_package_name", packageName);
        // NEW_TASK is needed because a Service context has no task of its own to start an activity
        // into.
        unlockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(unlockIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        registerStopReceiver();
        startMonitoring();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        stopMonitoring();
        cancelNotification();
        unregisterStopReceiver();
        stopSelf();
    }

    private void startMonitoring(){
        final AppLockManager appLockManager = new AppLockManager(getApplicationContext());
        monitor = new AppChecker();

        // Foreground changes to this app's own package do nothing, so its own screens, including
        // the unlock screen, never trigger a check.
        monitor.when(this.getPackageName(), new AppChecker.Listener() {
            @Override
            public void onForeground(String packageName) {
            }
        }).whenOther(new AppChecker.Listener() {
            @Override
            public void onForeground(String packageName) {
                // Relies on start() having set currentActivity; the package last unlocked is skipped
                // while it stays in front, so its unlock screen is not reopened, and is locked again
                // once another package comes to the front.
                if(packageName.equals(currentActivity.getLastUnlockPackage()))
                    return;
                currentActivity.saveLastUnlockPackage("");
                // The lock lookup queries the store on each foreground change reported for another
                // package.
                if(appLockManager.isPackageLocked(packageName))
                    launchUnlockScreen(packageName);
            }
        }).timeout(1500).start(this);
    }

    private void stopMonitoring(){
        monitor.stop();
    }

    private void registerStopReceiver(){
        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast matching stopAction stops the service, which leads to onDestroy
                // and its cleanup.
                ForegroundToastService.this.stopSelf();
            }
        };
        registerReceiver(stopReceiver, new IntentFilter(stopAction));
    }

    private void unregisterStopReceiver(){
        unregisterReceiver(stopReceiver);
    }

    private void cancelNotification(){
        NotificationManager m = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification posted under id 1234, if one is showing.
        m.cancel(1234);
    }
}
