/*
 * Shared base for the app's screens. onCreate loads the default preferences into a static field,
 * and onStart/onStop report each visible session to Google Analytics. It also builds one loading
 * dialog on demand and holds helpers for rating, sharing, permissions and launching the feature
 * screens. The visitor-state and last-unlock helpers read the static preferences field, so they
 * write nothing or return defaults until some BaseActivity has run onCreate. Each open* launcher
 * adds one to a stored click count, then picks a screen from recency flags in the matching prefs
 * singleton. The battery-saving dialog saves the chosen options before applying each one.
 */
package br.com.quasaro.booster.views.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import br.com.quasaro.applock.util.ToastUtils;
import br.com.quasaro.booster.R;
import br.com.quasaro.booster.preferences.AppPrefs;
import br.com.quasaro.booster.preferences.BoostPrefs;
import br.com.quasaro.booster.preferences.CleanMemoryPrefs;
import br.com.quasaro.booster.preferences.CpuTemperaturePrefs;
import br.com.quasaro.booster.preferences.MoreBatteryPrefs;
import br.com.quasaro.booster.preferences.PowerSavingPrefs;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class BaseActivity extends AppCompatActivity {

    /**
     * Shared by every BaseActivity and reassigned in each onCreate. It is null until the first one
     * is created, which is why the visitor and last-unlock helpers check it first.
     */
    public static SharedPreferences preferences;

    /**
     * Request code sent with the READ_PHONE_STATE request; a permission-result handler compares
     * against this value to recognise that answer.
     */
    public static int phoneStateRequestCode = 13;
    private DatabaseReference database;
    private FirebaseAnalytics analyticsHelper;
    /**
     * Stays null until the first showLoading call creates it, and is reused after that, so
     * hideLoading has to check for null.
     */
    public ProgressDialog loadingDialog;
    private boolean visitorEnabled = false;

    /**
     * Writes false under the given key in the default preferences and commits synchronously.
     * showRateDialog passes "rate_app", which stops the rate prompt from appearing again.
     */
    public void disablePreference(String key) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefs.putBoolean(key, false);
        prefs.commit();
    }

    /**
     * Does nothing when the dialog was never created or is not showing. onStop calls it so a
     * loading dialog does not stay up after the activity stops.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reassigned on every creation, so the static field holds preferences obtained from
        // whichever BaseActivity was created most recently.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        database = FirebaseDatabase.getInstance().getReference();

        // Obtain the analytics instance.
        analyticsHelper = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The checkbox is an opt-out: if it is ticked when either button is pressed,
     * disablePreference writes "rate_app" as false. The give_5_stars listener opens this app's
     * store page and leaves the activity running. The "no" listener finishes the activity.
     */
    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.rate_us, null);
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        checkbox.setVisibility(View.VISIBLE);
        builder.setView(view).setPositiveButton(R.string.give_5_stars, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                openPlayStore(getPackageName());
                if (checkbox.isChecked()) {
                    disablePreference("rate_app");
                }

            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (checkbox.isChecked()) {
                    disablePreference("rate_app");
                }
                finish();
            }
        });

        // "rate_app" defaults to true when never written, so the prompt shows until opted out.
        // After that, calling this method just finishes the activity.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("rate_app", true)) {
            builder.create().show();
        } else {
            finish();
        }
    }

    /**
     * Back action of the result screens: the rate prompt, which finishes the screen itself.
     */
    public void goBack() {
        showRateDialog();
    }

    /**
     * Builds a plain-text ACTION_SEND with the share title followed by this package's Play Store
     * web address. It always goes through a chooser titled with send_to.
     */
    public void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shate_title) + " https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so every subclass reports its start and stop
        // without its own code.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        // Hiding the dialog first keeps it from outliving the visible activity. The finally block
        // makes super.onStop() run even if the analytics call throws.
        hideLoading();
        try {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } finally {
            super.onStop();
        }
    }

    /**
     * Only the first call builds the indeterminate dialog with the loading message; later calls
     * show that same instance, so each activity has one loading dialog.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setIndeterminate(true);
        }
        loadingDialog.show();
    }

    /**
     * Returns null when no user is signed in: getCurrentUser() returns null then, and the
     * resulting NullPointerException is caught along with any other failure.
     */
    public String getCurrentUserId() {
        String userId;
        try {
            userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        } catch (Exception e) {
            userId = null;
        }
        return userId;
    }

    public void openPlayStore(String appName) {
        Uri uri = Uri.parse("market://details?id=" + appName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    /**
     * Acts on the activity passed in, not necessarily this one: that activity starts the
     * home-screen intent and is then finished.
     */
    public void goHome(BaseActivity activity) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(startMain);
        activity.finish();
    }

    /**
     * Saves the visitor state
     */
    public boolean setVisitorState(boolean status) {
        // Shows toast_user_open or toast_user_close to match the new state, then commits it under
        // "visitorState" and returns commit()'s result. If preferences is still null, it returns
        // false without a toast.
        boolean saved = false;
        if (preferences != null) {
            int hint = status ? R.string.toast_user_open : R.string.toast_user_close;
            ToastUtils.showToast(this, hint);
            saved = preferences.edit().putBoolean("visitorState", status).commit();
        }
        return saved;
    }

    /**
     * Returns false both when the key was never written and when preferences has not been set yet.
     */
    public boolean getVisitorState() {
        boolean defaultVisitorState = false;
        if (preferences != null) {
            defaultVisitorState = preferences.getBoolean("visitorState", false);
        }
        return defaultVisitorState;
    }

    public void setVisitorEnabled(boolean visitorEnabled) {
        this.visitorEnabled = visitorEnabled;
    }

    /**
     * Saves the package name that was last unlocked
     */
    public void saveLastUnlockPackage(String packageName) {
        // Dropped without notice when preferences is null; otherwise commit() writes it
        // synchronously.
        if (preferences != null) {
            preferences.edit().putString("lastUnlockPkg", packageName).commit();
        }
    }

    /**
     * @return the last package unlocked
     */
    public String getLastUnlockPackage() {
        // The empty-string default comes back both when nothing is stored and when preferences is
        // null.
        String packageName = "";
        if (preferences != null) {
            packageName = preferences.getString("lastUnlockPkg", "");
        }
        return packageName;
    }

    /**
     * Requests the Phone State permission if it is not yet granted
     */
    public void requestPhoneStatePermission() {
        // A request goes out with phoneStateRequestCode only when the permission check returns
        // anything other than PERMISSION_GRANTED. Any exception is printed and swallowed, leaving
        // the permission as it was.
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, phoneStateRequestCode);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    public void requestStoragePermission() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Uses the literal request code 12, not a field, so a result handler must match 12
                // for this answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Each launcher first raises the stored click count by one, for example from 4 to 5. Here the
     * analysis recency flag is checked before the boost one. With no recent analysis,
     * BoostActivity opens. With a recent analysis but no recent boost, AnalysisBoostActivity
     * opens. When both are recent, MakeBoostActivity opens with the showResult extra set to true.
     */
    public void openBooster() {
        AppPrefs.getInstance().setClickCount(BaseActivity.this, AppPrefs.getInstance().getClickCount(BaseActivity.this)+1);
        if (!BoostPrefs.getInstance().isAnalysisBoostRecent(BaseActivity.this)) {
            startActivity(new Intent(BaseActivity.this, BoostActivity.class));
        } else if (!BoostPrefs.getInstance().isBoostRecent(BaseActivity.this)) {
            startActivity(new Intent(BaseActivity.this, AnalysisBoostActivity.class));
        } else {
            Intent intent = new Intent(BaseActivity.this, MakeBoostActivity.class);
            intent.putExtra("showResult", true);
            startActivity(intent);
        }
    }

    /**
     * Two-way choice: CPUTemperatureActivity when no recent reading is recorded, otherwise
     * ResultCPUTemperatureActivity.
     */
    public void openCoolDown() {
        AppPrefs.getInstance().setClickCount(BaseActivity.this, AppPrefs.getInstance().getClickCount(BaseActivity.this)+1);
        if (!CpuTemperaturePrefs.getInstance().isCpuTemperatureRecent(BaseActivity.this)) {
            startActivity(new Intent(BaseActivity.this, CPUTemperatureActivity.class));
        } else {
            startActivity(new Intent(BaseActivity.this, ResultCPUTemperatureActivity.class));
        }
    }

    /**
     * Same two-way pattern, using MoreBatteryPrefs' recency flag.
     */
    public void openMoreBattery() {
        AppPrefs.getInstance().setClickCount(BaseActivity.this, AppPrefs.getInstance().getClickCount(BaseActivity.this)+1);
        if (!MoreBatteryPrefs.getInstance().isMoreBatteryRecent(BaseActivity.this)) {
            startActivity(new Intent(BaseActivity.this, MoreBatteryActivity.class));
        } else {
            startActivity(new Intent(BaseActivity.this, ResultMoreBatteryActivity.class));
        }
    }

    /**
     * Same three-step order as openBooster: the analysis flag first, then the clean flag, and
     * showResult=true when both are recent.
     */
    public void openCleanMemory() {
        AppPrefs.getInstance().setClickCount(BaseActivity.this, AppPrefs.getInstance().getClickCount(BaseActivity.this)+1);
        if (!CleanMemoryPrefs.getInstance().isAnalysisCleanMemoryRecent(BaseActivity.this)) {
            startActivity(new Intent(BaseActivity.this, CleanMemoryActivity.class));
        } else if (!CleanMemoryPrefs.getInstance().isCleanMemoryRecent(BaseActivity.this)) {
            startActivity(new Intent(BaseActivity.this, AnalysisCleanMemoryActivity.class));
        } else {
            Intent intent = new Intent(BaseActivity.this, MakeCleanMemoryActivity.class);
            intent.putExtra("showResult", true);
            startActivity(intent);
        }
    }


    /**
     * Counts the click but has no recency check, so AntivirusActivity always opens.
     */
    public void openAntivirus() {
        AppPrefs.getInstance().setClickCount(BaseActivity.this, AppPrefs.getInstance().getClickCount(BaseActivity.this)+1);
        startActivity(new Intent(BaseActivity.this, AntivirusActivity.class));
    }

    /**
     * On Android 6.0 and later without WRITE_SETTINGS access, this only opens the settings page
     * and shows no dialog; the user has to open it again after granting access. Otherwise each
     * checkbox starts from the saved PowerSavingPrefs value.
     */
    public void showBatterySavingDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            requestWriteSettings();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            View view = BaseActivity.this.getLayoutInflater().inflate(R.layout.dialog_saving_battery, null);
            final CheckBox wifiCheck = (CheckBox) view.findViewById(R.id.wifi_check);
            final CheckBox bluetoothCheck = (CheckBox) view.findViewById(R.id.bluetooth_check);
            final CheckBox rotationCheck = (CheckBox) view.findViewById(R.id.automatic_rotation_check);
            final CheckBox brightnessCheck = (CheckBox) view.findViewById(R.id.brightness_check);
            wifiCheck.setChecked(PowerSavingPrefs.getInstance().isWifiDisabled(BaseActivity.this));
            bluetoothCheck.setChecked(PowerSavingPrefs.getInstance().isBluetoothDisabled(BaseActivity.this));
            rotationCheck.setChecked(PowerSavingPrefs.getInstance().isAutoRotationDisabled(BaseActivity.this));
            brightnessCheck.setChecked(PowerSavingPrefs.getInstance().isBrightnessReduced(BaseActivity.this));


            builder.setView(view).setTitle(R.string.battery_saving).setMessage(R.string.battery_saving_info).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    // The choices are stored before any are applied, so they persist even if
                    // applying one fails. Unchecked options are saved as false, but nothing is
                    // turned back on.
                    PowerSavingPrefs.getInstance().savePowerOptions(BaseActivity.this, wifiCheck.isChecked(), bluetoothCheck.isChecked(),
                            rotationCheck.isChecked(), brightnessCheck.isChecked());

                    if (wifiCheck.isChecked()) {
                        disableWifi();
                    }
                    if (bluetoothCheck.isChecked()) {
                        disableBluetooth();
                    }
                    if (rotationCheck.isChecked()) {
                        disableAutoRotation();
                    }
                    if (brightnessCheck.isChecked()) {
                        setLowBrightness();
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Below Android 6.0, or when access is already granted, this does nothing. The "package:" data
     * URI opens the write-settings page for this app specifically.
     */
    public void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    public void disableWifi() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
    }

    /**
     * getDefaultAdapter() returns null on devices without Bluetooth, hence the check.
     */
    public void disableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
        }
    }

    public void disableAutoRotation() {

        // 0 turns accelerometer rotation off. This write needs the WRITE_SETTINGS access that
        // showBatterySavingDialog checks before it offers the option.
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /**
     * Brightness is switched to manual mode first so the fixed SCREEN_BRIGHTNESS value is the one
     * in effect. The value is then written as 38 on the 0–255 scale.
     */
    public void setLowBrightness() {
        int brightnessValue = 0;
        final ContentResolver resolver = getContentResolver();
        try {
            Settings.System.putInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

            brightnessValue = 38;

            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
            // Reads back the stored value instead of reusing 38, so the window matches what the
            // system kept. This read is the call that can throw SettingNotFoundException.
            brightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);


            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Window brightness runs from 0.0 to 1.0, so the 0–255 value is scaled: 38 / 255 ≈
            // 0.149.
            layoutParams.screenBrightness = brightnessValue / (float) 255;
            getWindow().setAttributes(layoutParams);

        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }
    }
}
