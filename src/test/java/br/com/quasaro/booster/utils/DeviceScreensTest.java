/*
 * Checks three device screens under Robolectric, with the phone's state set through the Phone
 * helpers and shadows before each activity starts. The RAM and disk gauges show their used share
 * and size, and the RAM gauge refreshes on a 5 s timer. The device info section stays hidden until
 * READ_PHONE_STATE is granted, then follows Bluetooth and connectivity broadcasts. The quick
 * access setting adds and removes an ongoing notification. Each test builds its own activity, so
 * the tests need no order.
 */
package br.com.quasaro.booster.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.MainActivity;
import br.com.quasaro.booster.views.activities.SettingsActivity;

import static br.com.quasaro.booster.utils.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard gauges, the device info section and the quick access notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w360dp-h640dp-xxhdpi")
public class DeviceScreensTest {

    @Test
    public void dashboardGaugesShowTheUsedShareAndSizeOfRamAndDisk() throws Exception {
        // The app reads the total RAM from /proc/meminfo (the host's here), the rest from the system
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        // Stripping non-digits from the first meminfo line leaves the kB count: "MemTotal: 8000000
        // kB" gives 8,000,000 × 1024 = 8,192,000,000 bytes.
        long total = Long.parseLong(memTotal.replaceAll("\\D", "")) * 1024;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 255 parts in 1000 are left free, so 74.5% is used. That matches the disk's 74.75% below,
        // and both gauges expect "74%".
        memory.availMem = total / 1000 * 255;
        // The app asks the ActivityManager for availMem, so the shadow must hold it before the
        // activity starts.
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // 1,000,000 blocks of 4096 bytes, 252,500 of them available
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 100_000, 252_500);

        // setup() runs create, start and resume, so the gauges are filled before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expected arc of 199.8 is 74 × 2.7 degrees.
        assertEquals("74% arc 199.8", gauge(activity.findViewById(R.id.ram)));
        assertEquals(size(total - memory.availMem) + "/" + size(total), text(activity, R.id.subTitleRam));
        assertEquals("74% arc 199.8", gauge(activity.findViewById(R.id.disk)));
        // Used disk is total minus available blocks, not free blocks: 1,000,000 − 252,500 =
        // 747,500 blocks. The total is 1,000,000 × 4096 = 4,096,000,000 bytes.
        assertEquals(size(747_500 * 4096L) + "/" + size(4_096_000_000L), text(activity, R.id.subTitleDisk));

        // While the dashboard shows, the RAM gauge follows the system every 5 s
        memory.availMem = total / 2;
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // idle advances the main looper 5000 ms in 100 ms steps, so the timer's next refresh runs.
        idle(5000);
        assertEquals(size(total - memory.availMem) + "/" + size(total), text(activity, R.id.subTitleRam));
    }

    /**
     * Builds a connected NetworkInfo of the given type, for the ConnectivityManager shadow to
     * report as active.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void deviceInfoShowsPhoneAndScreenOncePermittedAndFollowsTheConnections() throws Exception {
        ShadowBuild.setManufacturer("Quasar");
        ShadowBuild.setModel("Q1");
        ShadowBuild.setVersionRelease("14");
        // The device id is asserted as the IMEI text once the permission is granted.
        shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        WifiManager wifiManager = app().getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("a4:5e:60:c2:17:0b");
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 23}));
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifiManager).setConnectionInfo(wifi);
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        // The broadcast is sticky, so a receiver registered later when the activity starts still
        // gets the enabled state.
        app().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));

        // The "from_result" extra makes the activity open straight on the device info section
        // instead of the dashboard.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("from_result", MainActivity.SECTION_DEVICE_INFO)).setup();
        MainActivity activity = controller.get();
        // Without READ_PHONE_STATE the info layout is hidden and the permission button shows
        // instead.
        assertEquals(View.GONE, activity.findViewById(R.id.device_layout_info).getVisibility());
        activity.findViewById(R.id.give_permission_button).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Granting alone does not refresh the screen. The pause and resume make the section check
        // the permission again.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        controller.pause().resume();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_layout_info).getVisibility());
        assertEquals("14", text(activity, R.id.version_so));
        assertEquals("Quasar Q1", text(activity, R.id.device_model));
        assertEquals("356938035643809", text(activity, R.id.imei_code));
        // The xxhdpi qualifier is 480 dpi, and 360×640 dp gives 1080×1920 px. The diagonal is
        // about 2203 px, and 2203 / 480 ≈ 4.59, which shows as 4.6".
        assertEquals("4.6\"", text(activity, R.id.screen_size));
        assertEquals("1080x1920", text(activity, R.id.resolution));
        assertEquals("On", text(activity, R.id.wifi_status));
        assertEquals("a4:5e:60:c2:17:0b", text(activity, R.id.mac_adress));
        assertEquals("192.168.1.23", text(activity, R.id.ip_address));
        assertEquals("HomeNet", text(activity, R.id.ssid));
        // Mobile data reads Off while the active network is Wi-Fi.
        assertEquals("Off", text(activity, R.id.network_status));

        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        wifiManager.setWifiEnabled(false);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle(0) makes a single zero-length looper step, which runs the receivers' posted work.
        idle(0);
        assertEquals("On", text(activity, R.id.bluetooth_status));
        assertEquals("On", text(activity, R.id.network_status));
        assertEquals("Off", text(activity, R.id.wifi_status));
        // With Wi-Fi off, the MAC, IP and SSID block is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.wifi_details).getVisibility());

        // Once the user has left the section, a change no longer reaches it
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_dashboard);
        // No assertion follows: this step passes as long as the broadcast and the looper run throw
        // nothing once the section is gone.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    @Test
    public void quickAccessSwitchShowsAndHidesTheOngoingNotification() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        NotificationManager manager = app().getSystemService(NotificationManager.class);

        // The click goes to the settings row, not the checkbox, and the row toggles the box.
        settings.findViewById(R.id.quickyAccess).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.quickAccessCheck)).isChecked());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // FLAG_ONGOING_EVENT means the notification cannot be swiped away, which is why it is
        // checked here.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Booster", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second click unchecks the box and must cancel the notification.
        settings.findViewById(R.id.quickyAccess).performClick();
        assertFalse(((CheckBox) settings.findViewById(R.id.quickAccessCheck)).isChecked());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
