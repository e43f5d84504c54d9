/*
 * Shows the battery gain saved by MoreBatteryActivity, formatted by DurationFormatter, and adds
 * the result fragment set to the more-battery card. It uses the same green status bar as the
 * animation screen. Both the up arrow and the back key leave through goBack.
 */
package br.com.quasaro.booster.views.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.preferences.MoreBatteryPrefs;
import br.com.quasaro.booster.utils.DurationFormatter;
import br.com.quasaro.booster.views.fragments.BoostResultFragment;

public class ResultMoreBatteryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result_more_battery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.green_dark));
        }

        ((TextView) findViewById(R.id.result_battery_time)).setText(DurationFormatter.formatDuration(MoreBatteryPrefs.getInstance().getLastMoreBatterySize(this)));

        Fragment fragment = new BoostResultFragment();

        Bundle args = new Bundle();
        args.putInt(BoostResultFragment.FUNCTION_ARG_KEY, BoostResultFragment.CARD_MORE_BATTERY);
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add places the card into functionsList without removing whatever the container already
        // holds.
        transaction.add(R.id.functionsList, fragment);
        transaction.commit();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {

            case android.R.id.home:
                goBack();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;

    }

    /**
     * Back is sent to goBack, and returning false without super keeps the default back handling
     * from starting.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK){
            goBack();
            return false;
        }

        return super.onKeyDown(keyCode, event);

    }

}
