/*
 * Runs a timed scan screen that lasts scanDuration milliseconds and then saves its results and
 * opens the analysis screen. One animator fills the progress bar from 0 to 100 and updates a
 * percent label. A second animator steps an index across the app list and shows each app's name
 * and icon. Its end listener calls finishCleaning, which saves the date and the list. Back and
 * Home ask for confirmation first. Confirming, like onDestroy, detaches that animator's listeners
 * so the analysis screen does not open.
 */
package br.com.quasaro.booster.views.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.models.AppInfo;
import br.com.quasaro.booster.preferences.CleanMemoryPrefs;
import br.com.quasaro.booster.utils.AppCacheScanner;

import java.util.ArrayList;

public class CleanMemoryActivity extends BaseActivity {
    // internal variables
    private static int scanDuration = 7000;
    private Toolbar toolbar;
    private TextView packageNameText;
    private TextView progressValueText;
    private ProgressBar progressBar;
    private ImageView taskIcon;
    /**
     * Kept so that finishCleaning saves the same list that was shown during the scan.
     */
    private ArrayList<AppInfo> runningApps;
    /**
     * Holds the app-index animator, whose end listener opens the analysis, so this is the animator
     * the dialog and onDestroy detach.
     */
    private ObjectAnimator progressAnimator;

    /**
     * Saves the date before the app list, then starts the analysis screen and closes this one.
     */
    private void finishCleaning() {
        long time = System.currentTimeMillis();

        CleanMemoryPrefs.getInstance().setAnalysisCleanMemoryDate(CleanMemoryActivity.this, time);

        // The apps the scan showed are passed on.
        AppCacheScanner.saveCleanedApps(this, runningApps);

        startActivity(new Intent(CleanMemoryActivity.this, AnalysisCleanMemoryActivity.class));
        finish();
    }

    /**
     * Yes detaches both kinds of listener before finishing, so neither the end callback nor the
     * later cancel in onDestroy reaches finishCleaning.
     */
    public void showExitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.are_you_sure)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        progressAnimator.removeAllListeners();
                        progressAnimator.removeAllUpdateListeners();

                        CleanMemoryActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // No only dismisses the dialog; both animators keep running.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }
    @Override
    public void onBackPressed() {
        showExitConfirmDialog();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clean_memory);

        // setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));

        packageNameText = (TextView) findViewById(R.id.packageName);
        // task icon when scanning
        taskIcon = (ImageView) findViewById(R.id.task_icon);

        // Progressbar layout
        progressBar = (ProgressBar) findViewById(R.id.progressbar1);
        progressValueText = (TextView) findViewById(R.id.progressValue);

        // Retrieve all running apps on the phone
        final ArrayList<AppInfo> apps = (!AppCacheScanner.hasUsageAccess(this)) ? AppCacheScanner.getRunningApps(this) : AppCacheScanner.getRecentApps(this);
        // The list comes from getRunningApps when usage access is missing and from getRecentApps
        // when it is granted.
        runningApps = apps;

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.orange_dark));
        }

        Drawable progressbarDrawable = ContextCompat.getDrawable(CleanMemoryActivity.this, R.drawable.progressbar_background);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(progressbarDrawable);

        // Animates the bar's progress from 0 to 100 over scanDuration, slower at both ends because
        // of the accelerate-decelerate interpolator.
        ObjectAnimator progressBarAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0 , 100);
        progressBarAnimator.setDuration(scanDuration);
        progressBarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressBarAnimator.start();
        progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Shows the scanning string, a space, the value and a percent sign; a value of 42
                // ends in "42%".
                CleanMemoryActivity.this.progressValueText.setText(getString(R.string.scanning) + " " + animation.getAnimatedValue()+ "%");
            }
        });

        // The animated value serves as an index into apps and runs from 0 up to apps.size()
        // inclusive. With 5 apps the values are 0 to 5, and the final 5 is skipped by the bounds
        // check below.
        progressAnimator = ObjectAnimator.ofInt(packageNameText, "progress", 0 , apps.size());
        progressAnimator.setDuration(scanDuration);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.start();
        progressAnimator.addListener(new AnimatorListenerAdapter()
        {
            // Fires once the animator finishes, which opens the analysis screen.
            public void onAnimationEnd(Animator animation )
            {
                super.onAnimationEnd(animation);
                CleanMemoryActivity.this.finishCleaning();
            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int count = (Integer)animation.getAnimatedValue();

                // Skips values outside the list. With an empty list every value is 0, which is at
                // least the size, so nothing is shown, yet the end listener still saves an empty
                // list.
                if (count >= apps.size()
                        || count < 0)
                    return;

                AppInfo info = apps.get(count);

                CleanMemoryActivity.this.packageNameText.setText(info.getAppname());
                // Shows the icon for the current index through its URI.
                CleanMemoryActivity.this.taskIcon.setImageURI(info.getIconUri());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed during the scan does not open the analysis.
        progressAnimator.removeAllListeners();
        progressAnimator.removeAllUpdateListeners();
        // Cancelling an animator also dispatches the end callback, which is why the listeners are
        // removed before this call.
        progressAnimator.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through the same confirmation as Back instead of closing at once.
        if (item.getItemId() == android.R.id.home) {
            showExitConfirmDialog();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
