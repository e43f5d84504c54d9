/*
 * Drives the dashboard's battery-saving dialog, the duplicate-photos scan and the Settings screen
 * through Robolectric shadows, checking the system state each one changes. Battery saving is run
 * twice on one MainActivity, so the second pass sees the choices saved by the first, and then once
 * more with write-settings access refused. The duplicate-photos test writes real files into a
 * temporary folder and registers Gallery under the media store authority, so the app's image query
 * returns those paths. It then polls the activity's private result list by reflection until the
 * background scan delivers. Settings reuses Phone.chooseUnit and checks that the pick carries over
 * into a new Settings screen.
 */
package br.com.quasaro.booster.results;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.quasaro.applock.views.activities.GestureCheckActivity;
import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.DuplicatePhotosActivity;
import br.com.quasaro.booster.views.activities.MainActivity;
import br.com.quasaro.booster.views.activities.SettingsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard menu's battery saving and duplicate photos, and the Settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Each test gets a fresh directory, deleted afterwards, so photo files never carry over
     * between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so these fields always point at the application
     * Robolectric set up for the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * The order matches the saved and wanted arrays in saveBattery: 0 Wi-Fi, 1 Bluetooth, 2
     * automatic rotation, 3 brightness.
     */
    private static final int[] CHECKS = {R.id.wifi_check, R.id.bluetooth_check, R.id.automatic_rotation_check, R.id.brightness_check};

    /** Opens the dialog from the menu, checks it starts from {@code saved}, ticks {@code wanted} and presses OK. */
    private static void saveBattery(MainActivity main, boolean[] saved, boolean[] wanted) {
        // The menu click must create the dialog at once, since getLatestDialog is read straight
        // after it.
        shadowOf(main).clickMenuItem(R.id.action_battery_saving);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (int i = 0; i < CHECKS.length; i++) {
            CheckBox check = (CheckBox) dialog.findViewById(CHECKS[i]);
            // The message names the checkbox's resource entry, so a failure tells which option
            // started in the wrong state.
            assertEquals(main.getResources().getResourceEntryName(CHECKS[i]), saved[i], check.isChecked());
            // Only boxes that differ from wanted are clicked, each click toggling once, so after
            // the loop every box equals wanted[i].
            if (check.isChecked() != wanted[i]) {
                check.performClick();
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK handler run before the caller reads Wi-Fi, Bluetooth and
        // settings.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every option is first put in an "on" state, so each assertion can tell a changed setting
     * from an untouched one.
     */
    @Test
    public void batterySavingDialogSavesTheChoicesAndTurnsOffWhatIsChecked() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.enable();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // All four start ticked; keeping Wi-Fi and rotation ticked turns Wi-Fi off and rotation to
        // 0, while the unticked Bluetooth and brightness keep on and 200.
        saveBattery(main, new boolean[]{true, true, true, true}, new boolean[]{true, false, true, false});
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));

        // Wi-Fi is switched back on so the next pass can show that an unticked Wi-Fi is left
        // alone.
        wifi.setWifiEnabled(true);
        // The dialog reopens with the saved ticks; ticking only Bluetooth and brightness turns
        // Bluetooth off and sets brightness to 38 in manual mode.
        saveBattery(main, new boolean[]{true, false, true, false}, new boolean[]{false, true, false, true});
        assertTrue("unchecked Wi-Fi stays on", wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        assertEquals(38, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // The window gets the same level as a 0 to 1 fraction: 38 / 255 is about 0.149, within
        // 0.001.
        assertEquals(38 / 255f, main.getWindow().getAttributes().screenBrightness, 0.001f);

        // With WRITE_SETTINGS errored for this uid, the menu item should send the user to the
        // system access screen for this package instead of opening the dialog.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Counting dialogs before the click lets the last assertion prove that no new dialog was
        // shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(main).clickMenuItem(R.id.action_battery_saving);
        Intent access = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, access.getAction());
        assertEquals("package:br.com.quasaro.booster", access.getDataString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Only the bytes written matter for duplicates; the name just sets the path stored in the
     * gallery row.
     */
    private File photo(String name, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** The phone's media store: the image rows inserted through the ContentResolver. */
    public static class Gallery extends ContentProvider {
        /**
         * Rows are kept in insertion order; insert returns the row count after adding as its id,
         * so the first image gets 1, the second 2.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        /**
         * onCreate returns true so the provider counts as ready; delete and update change nothing
         * and report 0 rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are ignored: every inserted row comes back in
            // insertion order, and a requested column that was never put, such as an id, comes
            // back null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> found(DuplicatePhotosActivity activity) throws Exception {
        // Reads the private field by name, so renaming it makes getDeclaredField throw
        // NoSuchFieldException; the value is null until a scan delivers.
        Field field = DuplicatePhotosActivity.class.getDeclaredField("duplicatePhotos");
        field.setAccessible(true);
        return (List<String>) field.get(activity);
    }

    /** Waits for the background scan to hand its result to the screen. */
    private static List<String> scanned(DuplicatePhotosActivity activity) throws Exception {
        // Polls up to 2000 times with 10 ms sleeps, about 20 s plus idling; each idle runs tasks
        // posted back from the scan's thread, and on timeout null is returned, so the caller's
        // assertion fails.
        for (int i = 0; i < 2000 && found(activity) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return found(activity);
    }

    @Test
    public void duplicatePhotosFindsTheGalleryImagesWithTheSameContent() throws Exception {
        // Only original and copy share all 8 bytes; city differs in the last byte, and the long
        // file has the same 8 bytes plus one more.
        byte[] beach = {1, 2, 3, 4, 5, 6, 7, 8};
        String original = photo("beach.jpg", beach).getPath();
        String copy = photo("beach copy.jpg", beach).getPath();
        String other = photo("city.jpg", new byte[]{1, 2, 3, 4, 5, 6, 7, 9}).getPath();
        String longer = photo("beach long.jpg", new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9}).getPath();
        // Registering under MediaStore.AUTHORITY routes the resolver's calls for the external
        // images URI to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The last path is inserted but never written, so the scan meets a row whose file is
        // missing; the expected result, original then copy, does not follow this insertion order.
        for (String path : new String[]{other, copy, longer, original, new File(folder.getRoot(), "deleted.jpg").getPath()}) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DATA, path);
            image.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu only records the started intent; the test builds DuplicatePhotosActivity from
        // it, since Robolectric does not launch started activities.
        shadowOf(main).clickMenuItem(R.id.action_duplicate_photos);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DuplicatePhotosActivity.class.getName(), open.getComponent().getClassName());

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without the permission granted, setup asks for READ_EXTERNAL_STORAGE and scans nothing,
        // so the result list stays null.
        ActivityController<DuplicatePhotosActivity> asking = Robolectric.buildActivity(DuplicatePhotosActivity.class, open).setup();
        assertArrayEquals(storage, shadowOf(asking.get()).getLastRequestedPermission().requestedPermissions);
        assertNull(found(asking.get()));

        // Granted from the prompt: the screen starts again and scans, and lists each duplicate once
        shadowOf(app).grantPermissions(storage);
        // The grant comes first so the activity's check after the result succeeds; request code 1
        // is passed straight to the callback.
        asking.get().onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(original, copy), scanned(asking.get()));

        // Refused before: asked again
        shadowOf(app).denyPermissions(storage);
        // The rationale flag marks storage as refused before; a fresh screen must still request
        // it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        DuplicatePhotosActivity again = Robolectric.buildActivity(DuplicatePhotosActivity.class, open).setup().get();
        assertArrayEquals(storage, shadowOf(again).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Picking Fahrenheit on one Settings screen and seeing it on a newly built one shows the
     * choice is stored, not only kept in that instance.
     */
    @Test
    public void settingsPickTheUnitRateTheAppAndChangeThePassword() {
        SettingsActivity picked = Phone.chooseUnit(1);
        assertEquals("Fahrenheit", ((TextView) picked.findViewById(R.id.unitTextView)).getText().toString());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Fahrenheit", ((TextView) settings.findViewById(R.id.unitTextView)).getText().toString());

        settings.findViewById(R.id.rateUs).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=br.com.quasaro.booster", rate.getDataString());

        settings.findViewById(R.id.changePassword).performClick();
        Intent change = shadowOf(settings).getNextStartedActivity();
        assertEquals(GestureCheckActivity.class.getName(), change.getComponent().getClassName());
        // The gesture screen must be opened in change-password mode, marked by the boolean extra.
        assertTrue(change.getBooleanExtra("change_password", false));
    }
}
