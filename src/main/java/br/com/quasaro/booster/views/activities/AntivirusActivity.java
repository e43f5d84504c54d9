/*
 * Plays a timed scan over the list from AppCacheScanner.getScanList: each step shows one entry's
 * name, moves the arc, and waits a random delay before the next step. After the entries come three
 * steps labelled with the privacy problems text, and then AntivirusResultActivity replaces this
 * screen. Every step is posted on the shared handler. Back and the up arrow both open the exit
 * dialog, and confirming it cancels whatever step is pending.
 */
package br.com.quasaro.booster.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.models.AppInfo;
import br.com.quasaro.booster.utils.AppCacheScanner;
import br.com.quasaro.booster.utils.ColorArcProgressBar;

import java.util.ArrayList;
import java.util.Random;

public class AntivirusActivity extends BaseActivity{

    /**
     * Filled in onCreate before scanNext(0). scanNext reads its size at every step.
     */
    private ArrayList<AppInfo> apps;
    private ColorArcProgressBar scanProgress;
    private TextView appNameText;
    Handler handler=new Handler();

    /**
     * Steps run from 0 to apps.size() + 2. With 10 entries, steps 0 to 9 show apps, steps 10 to 12
     * have no app and show the privacy text, and step 13 takes the final branch.
     */
    private void scanNext(final int next) {
        if(next < apps.size() + 3){
            AppInfo app = null;
            if(next < apps.size()) {
                app = apps.get(next);
            }
            final int next2 = next + 1;
            if(app != null) {
                // Installed apps show a localized label with the app name; other types show only
                // the package name.
                if(app.getType() == AppInfo.TYPE_INSTALLED)
                    appNameText.setText(getString(R.string.apps) + ": " + app.getAppname());
                else
                    appNameText.setText(app.getPackageName());
            }else{
                appNameText.setText(getString(R.string.privacy_problems));
                scanProgress.setCurrentValues(100);
            }
            // Progress is based on the step about to run: with 10 entries, step 4 gives (5 * 100)
            // / 10 + 2 = 52.
            scanProgress.setCurrentValues(((next2) * 100) / apps.size() + 2);

            // Each step schedules the next one instead of looping, so the UI thread stays free
            // between steps.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanNext(next2);
                }
            }, randomDelay());
        }else{
            scanProgress.setCurrentValues(100);

            // This final step goes on the field handler too, so confirming the exit dialog cancels
            // it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    startActivity(new Intent(AntivirusActivity.this, AntivirusResultActivity.class));
                }
            }, 500);
        }
    }

    /**
     * A new Random is created on each call, and nextInt(901) yields 0 to 900 before the offset of
     * 100 is added.
     */
    private int randomDelay() {
        return 100 + new Random().nextInt(901); // range 100 to 1000
    }

    public void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.are_you_sure)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing every callback on the handler stops the scan chain and the
                        // pending move to the results screen before the screen finishes.
                        handler.removeCallbacksAndMessages(null);
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus);

        //configuracoes da action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.blue_dark));
        }

        scanProgress = (ColorArcProgressBar) findViewById(R.id.scan);
        appNameText = (TextView) findViewById(R.id.appName);


        // Loaded on the UI thread before the first step is shown.
        apps = AppCacheScanner.getScanList(false, this);

        scanNext(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                showExitDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
