/*
 * Runs a boost sequence unless BoostPrefs reports a recent boost. It pulses two rings and steps
 * through running apps, or all apps when AppCacheScanner says so, showing each package name and
 * icon every 350 ms. When the list runs out, or a step throws, it records the boost time, stops
 * the rings, opens AnalysisBoostActivity and finishes. The step chain, the ring loop and the exit
 * dialog all share one Handler, so removeCallbacksAndMessages on it stops both loops together.
 * When a boost is recent, the screen finishes at once and only a toast is shown.
 */
package br.com.quasaro.booster.views.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quasaro.applock.util.ToastUtils;
import br.com.quasaro.booster.R;
import br.com.quasaro.booster.preferences.BoostPrefs;
import br.com.quasaro.booster.models.AppInfo;
import br.com.quasaro.booster.utils.AppCacheScanner;

import java.util.ArrayList;
import java.util.List;

public class BoostActivity extends BaseActivity {

    /**
     * One AnimatorSet is reused for every pulse. It is cancelled before each restart and when the
     * rings stop.
     */
    private AnimatorSet ringAnimator;
    private ImageView innerRing;
    private ImageView outerRing;
    private ImageView logo;
    private TextView packageText;
    private Toolbar toolbar;

    /**
     * Replaced in onCreate by the scanner's list before the first showApp call.
     */
    private ArrayList<AppInfo> apps;

    Handler handler = new Handler();

    /**
     * Each call handles one index and posts the next. With 20 apps, index 20 is reached after
     * about 20 × 350 = 7000 ms and takes the finishing branch.
     */
    private void showApp(final int next) {
        try {

            if (next < apps.size()) {
                AppInfo app = apps.get(next);
                final int next2 = next + 1;

                packageText.setText(app.getPackageName());
                logo.setImageURI(app.getIconUri());

                List<ObjectAnimator> objectAnimators = new ArrayList<>();

                ObjectAnimator oAlpha = ObjectAnimator.ofFloat(logo, "alpha", 0f, 1f);
                oAlpha.setDuration(500);
                oAlpha.setStartDelay(200);

                ObjectAnimator oScaleX = ObjectAnimator.ofFloat(logo, "scaleX", 0f);
                ObjectAnimator oScaleY = ObjectAnimator.ofFloat(logo, "scaleY", 0f);

                oScaleX.setDuration(500);
                oScaleY.setDuration(500);

                oScaleX.setStartDelay(200);
                oScaleY.setStartDelay(200);

                objectAnimators.add(oAlpha);
                objectAnimators.add(oScaleX);
                objectAnimators.add(oScaleY);

                // The next step goes on the shared handler so the exit dialog can cancel it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showApp(next2);
                    }
                }, 350);
            } else {

                // animateRings(false) clears the handler before the new screen starts, so no
                // pending step or pulse runs after finish.
                long time = System.currentTimeMillis();
                BoostPrefs.getInstance().setAnalysisBoostDate(this, time);
                animateRings(false);

                startActivity(new Intent(this, AnalysisBoostActivity.class));
                finish();
            }
        }catch (Exception e){
            // An exception in a step ends the sequence the same way as reaching the end of the
            // list, so an error still moves the user on to the analysis screen.
            e.printStackTrace();

            long time = System.currentTimeMillis();
            BoostPrefs.getInstance().setAnalysisBoostDate(this, time);
            animateRings(false);

            startActivity(new Intent(this, AnalysisBoostActivity.class));
            finish();
        }
    }

    /**
     * With start true, runs one 600 ms ring pulse and reposts itself, so it loops until it is
     * called with false, which also drops the pending repost.
     */
    private void animateRings(boolean start){
        if(start){
            // The previous pulse leaves the rings faded and scaled to 1.5. The scale animators
            // below give only an end value and start from the current one, so these resets make
            // every pulse start from full size and opacity.
            innerRing.setAlpha(1f);
            outerRing.setAlpha(1f);
            innerRing.setScaleX(1f);
            innerRing.setScaleY(1f);
            outerRing.setScaleX(1f);
            outerRing.setScaleY(1f);
            // The inner ring fades in 250 ms and the outer ring in 500 ms. Both grow to 1.5 times
            // over 600 ms, the same interval as the repost below.
            ObjectAnimator oIAlpha = ObjectAnimator.ofFloat(innerRing, "alpha", 1f, 0f);
            oIAlpha.setDuration(250);
            ObjectAnimator oIScaleX = ObjectAnimator.ofFloat(innerRing, "scaleX", 1.5f);
            ObjectAnimator oIScaleY = ObjectAnimator.ofFloat(innerRing, "scaleY", 1.5f);
            oIScaleX.setDuration(600);
            oIScaleY.setDuration(600);

            ObjectAnimator oOAlpha = ObjectAnimator.ofFloat(outerRing, "alpha", 1f, 0f);
            oOAlpha.setDuration(500);
            ObjectAnimator oOScaleX = ObjectAnimator.ofFloat(outerRing, "scaleX", 1.5f);
            ObjectAnimator oOScaleY = ObjectAnimator.ofFloat(outerRing, "scaleY", 1.5f);
            oOScaleX.setDuration(600);
            oOScaleY.setDuration(600);

            List<Animator> objectsToAnimate = new ArrayList<>();
            objectsToAnimate.add(oIAlpha);
            objectsToAnimate.add(oOAlpha);
            objectsToAnimate.add(oIScaleX);
            objectsToAnimate.add(oIScaleY);
            objectsToAnimate.add(oOScaleX);
            objectsToAnimate.add(oOScaleY);

            ringAnimator.playTogether(objectsToAnimate);
            ringAnimator.start();

            // This restart goes on the field handler, so the exit dialog's
            // removeCallbacksAndMessages stops the ring loop too.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ringAnimator.cancel();
                    animateRings(true);
                }
            },600);
        }else{
            // Clearing the handler here drops both the next ring pulse and any pending showApp
            // step.
            handler.removeCallbacksAndMessages(null);
            ringAnimator.cancel();
            System.gc();
        }

    }

    private void showAlreadyOptimized() {
        ToastUtils.showToastRes(this, R.string.already_optimized);
    }

    public void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.are_you_sure)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This stops the step chain and the ring loop before the screen closes.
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

        // On a recent boost, the layout is never set, no views are bound and no animation starts.
        if(BoostPrefs.getInstance().isBoostRecent(this)){
            finish();
            showAlreadyOptimized();
        }else {

            setContentView(R.layout.activity_boost);

            //configuracoes da action bar
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.cyano));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.cyano_dark));
            }

            packageText = (TextView) findViewById(R.id.packageName);
            logo = (ImageView) findViewById(R.id.logo);
            innerRing = (ImageView) findViewById(R.id.ring1);
            outerRing = (ImageView) findViewById(R.id.ring2);
            ringAnimator = new AnimatorSet();
            apps = new ArrayList<>();

            if (!AppCacheScanner.shouldListAllApps(this)) {
                apps = AppCacheScanner.getRunningApps(this);
            } else {
                apps = AppCacheScanner.getAllApps(this);
            }

           // The rings start before the first step so they pulse for the whole sequence.
           animateRings(true);

            showApp(0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The up arrow asks for confirmation, just as back does.
     */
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
