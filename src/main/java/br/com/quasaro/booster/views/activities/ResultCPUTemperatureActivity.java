/*
 * Shows the last stored CPU temperature in the unit chosen in settings, along with the
 * CPU-temperature result card. The stored value is treated as Celsius and converted at display
 * time, in onCreate and in the suffix helper, using the same unit codes that SettingsActivity
 * defines. Both the up arrow and the back key leave through goBack.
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
import br.com.quasaro.booster.preferences.AppPrefs;
import br.com.quasaro.booster.preferences.CpuTemperaturePrefs;
import br.com.quasaro.booster.views.fragments.BoostResultFragment;

public class ResultCPUTemperatureActivity extends BaseActivity {

    /**
     * Returns the K suffix for KELVIN and the F suffix for FAHRENHEIT. Every other value,
     * including CELSIUS and any unknown code, falls back to the C suffix.
     */
    private String getTemperatureUnitSuffix(){

        return AppPrefs.getInstance().getTemperatureUnit(this) == SettingsActivity.KELVIN ? "K" :
                (AppPrefs.getInstance().getTemperatureUnit(this) == SettingsActivity.FAHRENHEIT ? "\u00baF" : "\u00baC");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result_cpu_temperature);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.blue_dark));
        }

        TextView resultTextView = (TextView) findViewById(R.id.result_cpu_temperature);
        Float resultTemperature = CpuTemperaturePrefs.getInstance().getLastCpuTemperatureSize(this);

        // Kelvin adds 273, so 40 becomes 313, and Fahrenheit uses x 1.8 + 32, so 40 becomes 104.
        // Any other unit code leaves the value as stored.
        if(AppPrefs.getInstance().getTemperatureUnit(this) == SettingsActivity.KELVIN){

            resultTemperature += 273;

        } else if(AppPrefs.getInstance().getTemperatureUnit(this) == SettingsActivity.FAHRENHEIT){

            resultTemperature = resultTemperature * 1.8f + 32;

        }

        // Shown with one decimal, such as "45.5" for 45.53.
        resultTextView.setText(String.format("%.1f", resultTemperature) + getTemperatureUnitSuffix());

        // replace removes any fragment already in functionsList before showing the CPU-temperature
        // card.
        Fragment fragment = new BoostResultFragment();

        Bundle args = new Bundle();
        args.putInt(BoostResultFragment.FUNCTION_ARG_KEY, BoostResultFragment.CARD_CPU_TEMPERATURE);
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.functionsList, fragment);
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
     * Back returns false without calling super, so only goBack handles leaving the screen.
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
