/*
 * Plays a battery-boost animation in a web view, then replaces itself with the result screen. If
 * MoreBatteryPrefs reports a recent boost, it goes straight to the result instead. Otherwise it
 * builds its layout in code, loads an asset page, records the current time, and stores a random
 * gain in minutes computed from the battery level. The Handler field links the delayed move to the
 * result screen with onDestroy, which cancels that move.
 */
package br.com.quasaro.booster.views.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.preferences.MoreBatteryPrefs;
import br.com.quasaro.booster.utils.BatteryLevel;
import br.com.quasaro.booster.views.web.NoScrollWebView;

import java.util.Random;

public class MoreBatteryActivity extends BaseActivity {

    /**
     * Shared by the delayed result step posted in onPageFinished and by onDestroy, which clears
     * it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(MoreBatteryPrefs.getInstance().isMoreBatteryRecent(this)){

            // Calls finish before starting the result screen, so this activity does not stay in
            // the back stack under it.
            finish();
            startActivity(new Intent(this, ResultMoreBatteryActivity.class));

        } else{

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.green_dark));
            }

            LinearLayout layout = new LinearLayout(this);
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setGravity(Gravity.CENTER);

            // The web view stays invisible and fully transparent until its page finishes loading,
            // so no half-drawn page shows.
            final NoScrollWebView webView = new NoScrollWebView(this);
            layout.addView(webView);
            setContentView(layout);

            webView.setVisibility(View.INVISIBLE);
            webView.setAlpha(0);

            webView.setWebViewClient(new WebViewClient(){

                @Override
                public void onPageCommitVisible(WebView view, String url) {
                    super.onPageCommitVisible(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Fades in over 800 ms. onPageFinished posts its own delayed result step each
                    // time it is called.
                    webView.animate().alpha(1).setDuration(800).start();
                    webView.setVisibility(View.VISIBLE);

                    // The result screen opens 4.2 seconds after the page finishes loading,
                    // replacing this activity, unless onDestroy drops this step first.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            finish();
                            startActivity(new Intent(MoreBatteryActivity.this, ResultMoreBatteryActivity.class));
                        }
                    }, 4200);

                }

            });

            // Loading starts only after the client is set, so onPageFinished is in place for this
            // load.
            webView.loadAssetPage("more_battery.gif");

            long now = System.currentTimeMillis();
            MoreBatteryPrefs.getInstance().setMoreBatteryDate(this, now);

            // Random gain between a lower bound and an upper bound derived from the battery level
            int batteryLevel = (int) BatteryLevel.getBatteryLevel(this);
            // Each band sets a range [minutesLeft, maxMinutes]. Below 20, the range is half of 1.2
            // x level up to 1.2 x level; a level of 10 gives 6..12. From 20 to 39, it uses 1.5 x
            // level; 30 gives 22.5..45. From 40 to 79, the range is 0 up to 1.8 x level; 50 gives
            // 0..90. From 80 to 99, it is 0.8 x level up to level; 90 gives 72..90.
            double minutesLeft = 0;
            double maxMinutes = batteryLevel;

            if(batteryLevel < 20){

                maxMinutes = batteryLevel * 1.2;
                minutesLeft = maxMinutes / 2;

            } else if(batteryLevel < 40){

                maxMinutes = batteryLevel * 1.5;
                minutesLeft = maxMinutes / 2;

            } else if(batteryLevel < 80){

                maxMinutes = batteryLevel * 1.8;

            } else if(batteryLevel < 100){

                minutesLeft = 0.8 * maxMinutes;

            }

            // maxMinutes equals 100 only when the level is exactly 100, since no band's multiplier
            // yields 100 from a whole number. A full battery stores a gain of 0.
            if(maxMinutes == 100){

                MoreBatteryPrefs.getInstance().setLastMoreBatterySize(this, 0);

            } else {

                Random r = new Random();

                // nextInt's bound adds 1 so maxMinutes itself can be drawn. With min 22 and max
                // 45, nextInt(24) gives 0..23, for a result of 22..45.
                int resultMinutes = (int) minutesLeft + r.nextInt((int) maxMinutes - (int) minutesLeft + 1);

                MoreBatteryPrefs.getInstance().setLastMoreBatterySize(this, resultMinutes);

            }

        }

    }

    /**
     * The up arrow here just finishes the activity; it does not go through goBack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;

    }

    @Override
    protected void onDestroy() {
        // A screen left during the animation opens no result.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
