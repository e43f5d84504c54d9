/*
 * Shows and edits the app settings: usage access, the quick-access notification, the temperature
 * unit, rating the app and changing the gesture password. Changes are written to local AppPrefs.
 * The unit and quick-access values are also copied to the Firebase Realtime Database under
 * users/<uid> when a signed-in user id is available. onCreate binds the views and listeners, then
 * refreshSettingsViews fills them from AppPrefs. onResume rechecks usage access, so a permission
 * changed in system settings shows up on return.
 */
package br.com.quasaro.booster.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quasaro.applock.views.activities.GestureCheckActivity;
import br.com.quasaro.booster.R;
import br.com.quasaro.booster.preferences.AppPrefs;
import br.com.quasaro.booster.utils.AppCacheScanner;
import br.com.quasaro.booster.utils.QuickAccessNotification;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity {

    /**
     * These codes equal the row positions in showUnitPicker, which stores the tapped index
     * directly. Reordering either one changes which unit a stored value means.
     */
    public static int CELSIUS = 0;
    public static int FAHRENHEIT = 1;
    public static int KELVIN = 2;

    private AppPrefs preferences;

    private DatabaseReference databaseRef;

    private TextView unitTextView;
    private CheckBox quickAccessCheckBox, smartMemoryCheckBox;

    /**
     * Shows Celsius for 0 and Fahrenheit for 1. Any other stored value, not only 2, shows Kelvin.
     */
    private void refreshSettingsViews(){

        quickAccessCheckBox.setChecked(preferences.isQuickyAccess(this));

        if(preferences.getTemperatureUnit(this) == CELSIUS){
            unitTextView.setText(R.string.celcius);
        } else if(preferences.getTemperatureUnit(this) == FAHRENHEIT){
            unitTextView.setText(R.string.fahrenheit);
        } else{
            unitTextView.setText(R.string.kelvin);
        }

    }

    /**
     * Writes one key under users/<uid>. updateChildren changes only that key and leaves the user's
     * other fields alone. With no user id, nothing is sent and only the local preference holds the
     * value.
     */
    private void saveIntSetting(String setting, int value){

        String uid = getCurrentUserId();

        if(uid != null) {

            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put(setting, value);
            databaseRef.child("users").child(uid).updateChildren(childUpdates);

        }

    }

    /**
     * Same rules as saveIntSetting, for a boolean value.
     */
    private void saveBooleanSetting(String setting, boolean value){

        String uid = getCurrentUserId();

        if(uid != null) {

            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put(setting, value);
            databaseRef.child("users").child(uid).updateChildren(childUpdates);

        }

    }

    /**
     * Rows are added in CELSIUS, FAHRENHEIT, KELVIN order, so the tapped position is saved as the
     * unit code.
     */
    private void showUnitPicker(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.select_dialog_item);

        adapter.add(getString(R.string.celcius));
        adapter.add(getString(R.string.fahrenheit));
        adapter.add(getString(R.string.kelvin));

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                    String strName = adapter.getItem(which);
                    unitTextView.setText(strName);
                    // The label, the local preference and the remote copy are each updated from
                    // the same index, so they stay in step.
                    preferences.setTemperatureUnit(SettingsActivity.this, which);
                    saveIntSetting("temperatureUnit", which);

            }
        });

        builder.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_700));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.blue_dark));
        }

        // The database reference and preferences are needed before any listener below can save a
        // change.
        databaseRef = FirebaseDatabase.getInstance().getReference();
        preferences = AppPrefs.getInstance();

        LinearLayout smartMemoryLayout;
        LinearLayout quickAccessLayout, temperatureUnitLayout, rateUsLayout, changePasswordLayout;

        smartMemoryLayout = (LinearLayout) findViewById(R.id.smartMemoryProtection);
        quickAccessLayout = (LinearLayout) findViewById(R.id.quickyAccess);
        temperatureUnitLayout = (LinearLayout) findViewById(R.id.temperatureUnit);
        rateUsLayout = (LinearLayout) findViewById(R.id.rateUs);
        changePasswordLayout = (LinearLayout) findViewById(R.id.changePassword);

        smartMemoryCheckBox = (CheckBox) findViewById(R.id.smartMemoryCheck);
        quickAccessCheckBox = (CheckBox) findViewById(R.id.quickAccessCheck);
        unitTextView = (TextView) findViewById(R.id.unitTextView);

        // The usage-access row only appears on Lollipop and later. On older versions it is hidden
        // and gets no click listener.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            smartMemoryCheckBox.setChecked(AppCacheScanner.hasUsageAccess(this));

            smartMemoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);

                }
            });

        } else{
            smartMemoryLayout.setVisibility(View.GONE);
        }

        quickAccessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the stored flag and reads it back, so the checkbox, the notification and
                // the remote copy all follow the saved value.
                preferences.setQuickyAccess(SettingsActivity.this, !preferences.isQuickyAccess(SettingsActivity.this));
                quickAccessCheckBox.setChecked(preferences.isQuickyAccess(SettingsActivity.this));

                if(preferences.isQuickyAccess(SettingsActivity.this)){
                    QuickAccessNotification.getInstance(SettingsActivity.this).show();
                } else{
                    QuickAccessNotification.getInstance(SettingsActivity.this).hide();
                }

                saveBooleanSetting("quickyAccess", preferences.isQuickyAccess(SettingsActivity.this));

            }
        });

        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the store listing for this app's own package through a market URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationInfo().packageName));
                startActivity(intent);

            }
        });

        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SettingsActivity.this, GestureCheckActivity.class);
                // The extra tells GestureCheckActivity that it was opened to change the password.
                intent.putExtra("change_password", true);
                startActivity(intent);

            }
        });

        // Runs after all views are bound, because it writes to the checkbox and the unit label.
        refreshSettingsViews();

        temperatureUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnitPicker();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow here just finishes the activity, unlike the result screens, which
                // use goBack.
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;

    }

    /**
     * onResume runs after onCreate and again after returning from the usage-access screen, so the
     * checkbox reflects any permission change made there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        smartMemoryCheckBox.setChecked(AppCacheScanner.hasUsageAccess(this));
    }
}
