package br.com.quasaro.booster.results;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.SettingsActivity;

import static org.robolectric.Shadows.shadowOf;

/** What the phone and the user supply to several tests: the battery broadcast and the unit setting. */
class Phone {

    /** The sticky broadcast BatteryLevel reads; temperature in tenths of a degree. */
    static void battery(int level, int scale, int tenthsCelsius) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius));
    }

    /** Picks entry {@code which} (0 Celsius, 1 Fahrenheit, 2 Kelvin) in the Settings unit picker. */
    static SettingsActivity chooseUnit(int which) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.temperatureUnit).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }
}
